package com.jalbevex.progresstimesimul;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    int completedCount;
    Lane[] lanes;
    int laneCount;
    ScoreDisplay[] animationLanes;
    boolean running2 = true;
    private SurfaceHolder holder;
    AppUtils.Cursor bufferQueueA;
    AppUtils.ArgList<GameView.Sprite> layerSprites;

    class RenderThread extends Thread {
        boolean paused = false;

        public RenderThread(SurfaceHolder surfaceHolder) {
            SimulSurfaceView.this.holder = surfaceHolder;
        }

        public void setPaused(boolean paused2) {
            // The thread is woken only when the flag actually changes, so repeated calls with the
            // same value do nothing.
            if (paused2 != this.paused) {
                this.paused = paused2;
                synchronized (this) {
                    notify();
                }
            }
        }

        /**
         * The notify lets a paused thread leave wait(), see running2 == false and end the loop.
         */
        public void requestStop() {
            SimulSurfaceView.this.running2 = false;
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (SimulSurfaceView.this.running2) {
                try {
                    // lockCanvas can return null. drawSprites ignores a null canvas, and the
                    // finally block posts only a canvas that was locked.
                    canvas = SimulSurfaceView.this.holder.lockCanvas();
                    synchronized (SimulSurfaceView.this.holder) {
                        // Stopped while waiting for the canvas: post it and end the thread.
                        if (!SimulSurfaceView.this.running2) {
                            return;
                        }
                        if (!this.paused) {
                            drawSprites(canvas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        SimulSurfaceView.this.holder.unlockCanvasAndPost(canvas);
                    }
                }
                // After the canvas is posted, a paused thread blocks here. Only setPaused(false)
                // or requestStop() wakes it, since both call notify on this thread object.
                synchronized (this) {
                    if (this.paused) {
                        try {
                            wait();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Each pass walks layerSprites from the head. Sprites flagged shouldRemove are dropped
         * instead of drawn, animating sprites are stepped and then drawn, and all others are drawn
         * with drawStatic. An exception ends the pass, but the canvas is still posted.
         */
        public void drawSprites(Canvas canvas) {
            if (canvas != null) {
                try {
                    if (SimulSurfaceView.this.layerSprites != null) {
                        // The cursor is reset so that every frame starts from the first sprite.
                        SimulSurfaceView.this.bufferQueueA.position = 0;
                        while (true) {
                            GameView.Sprite sprite = SimulSurfaceView.this.layerSprites.next(SimulSurfaceView.this.bufferQueueA);
                            if (sprite == null) {
                                break;
                            } else if (sprite.shouldRemove()) {
                                SimulSurfaceView.this.layerSprites.remove(sprite);
                            } else if (sprite.animating) {
                                sprite.prepareUpdate();
                                sprite.update();
                                sprite.draw(canvas);
                            } else {
                                sprite.drawStatic(canvas);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class ScoreDisplay {
        private AppUtils.Cursor cursor;
        private AppUtils.ArgList<DigitCell> digits;
        private int[] digitValues;
        private int offsetX;
        private int offsetY;
        AppUtils.ArgList<GameView.Sprite> outputSprites;
        private int totalWidth;

        class DigitCell {
            private final int cellSize = 12;
            GameView.Sprite sprite;

            public DigitCell(GameView.Sprite sprite2, int i, int i2, int i3) {
                int i4 = R.drawable.nums;
                // Only this exact colour value picks the nums_blue sheet. Every other value uses
                // nums.
                if (i3 == -16776961) {
                    i4 = R.drawable.nums_blue;
                }
                try {
                    this.sprite = new GameView.Sprite(i4, i * 12, i2, 12, 1, null);
                    this.sprite.frames.setFrame(0);
                    if (sprite2 != null) {
                        sprite2.addChild(this.sprite);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void resetFrame() {
                try {
                    if (this.sprite != null && this.sprite.frames != null) {
                        this.sprite.frames.setFrame(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void release() {
                try {
                    if (this.sprite != null) {
                        if (ScoreDisplay.this.outputSprites != null) {
                            ScoreDisplay.this.outputSprites.remove(this.sprite);
                        }
                        this.sprite.release();
                        this.sprite = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void moveTo(int i, int i2) {
                try {
                    if (this.sprite != null) {
                        this.sprite.moveTo(i, i2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Gives 0 when there is no sprite or frame set, or on error.
             */
            public int getWidth() {
                try {
                    if (this.sprite == null || this.sprite.frames == null) {
                        return 0;
                    }
                    return this.sprite.frames.getFrameWidth();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            public void addToOutput() {
                try {
                    if (this.sprite != null && ScoreDisplay.this.outputSprites != null) {
                        ScoreDisplay.this.outputSprites.append(this.sprite);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void hide() {
                try {
                    if (this.sprite != null) {
                        this.sprite.hidden = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void show() {
                try {
                    if (this.sprite != null) {
                        this.sprite.hidden = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void setFrame(int i) {
                try {
                    if (this.sprite != null && this.sprite.frames != null) {
                        this.sprite.frames.setFrame(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void setFrame(char c) {
                try {
                    if (this.sprite != null && this.sprite.frames != null) {
                        if (c == '~') {
                            this.sprite.frames.setFrame(10);
                        } else if (c == '\ud68c') {
                            this.sprite.frames.setFrame(11);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * A cell whose sprite is gone counts as done, but an exception reports not done.
             */
            public boolean isDone() {
                try {
                    if (this.sprite == null || this.sprite.isDone()) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        /**
         * Builds i cells, each i2 wide, at y = i3 with colour i4. totalWidth is i * i2, so 5 cells
         * of 12 give 60. When sprite is non-null, every cell's sprite is attached to it as a
         * child.
         */
        public ScoreDisplay(int i, GameView.Sprite sprite, int i2, int i3, int i4, AppUtils.ArgList<GameView.Sprite> outputList) {
            try {
                this.outputSprites = outputList;
                this.digits = new AppUtils.ArgList<>(i);
                this.cursor = new AppUtils.Cursor();
                this.digitValues = new int[i];
                this.totalWidth = 0;
                for (int i5 = 0; i5 < i; i5++) {
                    DigitCell cell = new DigitCell(sprite, i2, i3, i4);
                    this.digits.add(cell);
                    this.totalWidth += i2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each cell's release also removes its sprite from outputSprites. After digits is nulled,
         * layout, show, setDigit and addToOutput do nothing.
         */
        public void release() {
            try {
                if (this.digits != null) {
                    this.cursor.position = 0;
                    while (true) {
                        DigitCell cell = this.digits.next(this.cursor);
                        if (cell == null) {
                            break;
                        }
                        cell.release();
                    }
                    this.digits.clear();
                    this.digits = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setDigit(int i, int i2) {
            try {
                if (this.digits != null) {
                    DigitCell cell = this.digits.get(i);
                    if (cell != null) {
                        cell.setFrame(i2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the magnitude of i as a fixed-width decimal into i2 cells starting at cell i3,
         * padding with leading zeros. For example, setNumber(407, 5, 0) fills digitValues with
         * 7,0,4,0,0 and cells 0 to 4 show 0,0,4,0,7. Higher digits that do not fit are dropped, so
         * 123456 in five cells shows 23456. i2 must not exceed the cell count given to the
         * constructor.
         */
        public void setNumber(int i, int i2, int i3) {
            try {
                if (i < 0) {
                    i *= -1;
                }
                // Clearing is needed because the loop below stops at the last non-zero digit, so
                // the higher slots must already be zero to give the leading zeros.
                for (int i4 = 0; i4 < this.digitValues.length; i4++) {
                    this.digitValues[i4] = 0;
                }
                // Decimal digits, least significant first.
                for (int i5 = 0; i5 < i2; i5++) {
                    this.digitValues[i5] = i % 10;
                    // For a non-negative i this equals i / 10, because the digit is subtracted
                    // first.
                    i = (i - this.digitValues[i5]) / 10;
                    if (i == 0) {
                        break;
                    }
                }
                // Reads the slots from the highest down, so the most significant digit lands in
                // cell i3 and the following digits run to the right.
                for (int i6 = i2 - 1; i6 >= 0; i6--) {
                    setDigit(i3, this.digitValues[i6]);
                    i3++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Places cells left to right from (i, i2), moving right by each cell's frame width. A cell
         * with no sprite has width 0, so the next cell lands at the same x.
         */
        public void layout(int i, int i2) {
            try {
                if (this.digits != null) {
                    this.offsetX = i;
                    this.offsetY = i2;
                    this.cursor.position = 0;
                    while (true) {
                        DigitCell cell = this.digits.next(this.cursor);
                        if (cell == null) {
                            break;
                        }
                        cell.moveTo(i, i2);
                        i += cell.getWidth();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addToOutput() {
            try {
                if (this.digits != null) {
                    this.cursor.position = 0;
                    while (true) {
                        DigitCell cell = this.digits.next(this.cursor);
                        if (cell != null) {
                            cell.addToOutput();
                        } else {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void show() {
            try {
                if (this.digits != null) {
                    this.cursor.position = 0;
                    while (true) {
                        DigitCell cell = this.digits.next(this.cursor);
                        if (cell != null) {
                            cell.show();
                        } else {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class Note {
        public boolean hit;
        private AppUtils.DelayedAction runner;
        public GameView.Sprite sprite;
        private int tapCount;
        private AppUtils.PendingTask task;
        public AppUtils.Action animation;
        public Lane lane;
        public boolean missed;
        private AppUtils.Action touchAnimation;
        public GameView.Sprite target;

        public Note(Lane lane) {
            try {
                this.lane = lane;
                this.touchAnimation = new AppUtils.Action();
                this.touchAnimation.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        // Counts each firing of touchAnimation. start2's finish handler resets it
                        // to 0.
                        Note.this.tapCount++;
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each field is nulled after release, so a second call does nothing.
         */
        public void release() {
            try {
                if (this.task != null) {
                    this.task.release();
                    this.task = null;
                }
                if (this.runner != null) {
                    this.runner.release();
                    this.runner = null;
                }
                if (this.sprite != null) {
                    this.sprite.release();
                    this.sprite = null;
                }
                if (this.animation != null) {
                    this.animation.release();
                    this.animation = null;
                }
                if (this.touchAnimation != null) {
                    this.touchAnimation.release();
                    this.touchAnimation = null;
                }
                this.lane = null;
                this.target = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Schedules touchAnimation after 1000 ms and runner after lane.startTime. When runner
         * finishes, both are released, tapCount is reset, and animation starts with target in args
         * slot 1. lane must still be set, because release() clears it.
         */
        public void start2(GameView.Sprite target) {
            try {
                this.target = target;
                this.runner = new AppUtils.DelayedAction();
                this.runner.listener = new AppUtils.FinishListener() {
                    @Override
                    public void onFinish(AppUtils.ArgList<Object> args) {
                        // Inside the anonymous listener, this is the listener object, so this lock
                        // is on the listener rather than on the Note.
                        synchronized (this) {
                            try {
                                if (Note.this.task != null) {
                                    Note.this.task.release();
                                    Note.this.task = null;
                                }
                                if (Note.this.runner != null) {
                                    Note.this.runner.release();
                                    Note.this.runner = null;
                                }
                                Note.this.tapCount = 0;
                                if (Note.this.animation != null) {
                                    if (Note.this.animation.args == null) {
                                        Note.this.animation.args = new AppUtils.ArgList<>();
                                    }
                                    Note.this.animation.args.set(1, Note.this.target);
                                    Note.this.animation.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                this.task = new AppUtils.PendingTask();
                this.task.schedule(1000L, this.touchAnimation);
                this.runner.run(this.lane.startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class Lane {
        public int capacity;
        public int count;
        public long delay;
        public boolean enabled;
        public int hitGap;
        public int index;
        public AppUtils.BoundedQueue<GameView.Sprite> queue;
        public long startDelay;
        public long currentStartDelay;
        public long startTime;
        public int noteCount;
        public GameView.Sprite sprite;
        public Note[] notes;
        public int pendingCount;

        /**
         * Each note is released and its slot cleared before the array itself is dropped.
         */
        public void releaseNotes() {
            try {
                if (this.notes != null) {
                    for (int i = 0; i < this.notes.length; i++) {
                        if (this.notes[i] != null) {
                            this.notes[i].release();
                            this.notes[i] = null;
                        }
                    }
                    this.notes = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Lane() {
        }

        /**
         * startTime and delay both start from j, and startDelay and currentStartDelay both start
         * from j2.
         */
        public Lane(long j, int i, int i2, int i3, long j2) {
            this.startTime = j;
            this.delay = j;
            this.noteCount = i;
            this.capacity = i2;
            this.hitGap = i3;
            this.startDelay = j2;
            this.currentStartDelay = j2;
        }

        /**
         * pendingCount is reset here, and the notes are released last through releaseNotes.
         */
        public void release() {
            try {
                if (this.sprite != null) {
                    this.sprite.release();
                    this.sprite = null;
                }
                if (this.queue != null) {
                    this.queue.clear();
                    this.queue = null;
                }
                this.pendingCount = 0;
                releaseNotes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True while count is below capacity. With capacity 0 this is always false.
         */
        public boolean hasCapacity() {
            synchronized (this) {
                boolean z = true;
                if (this.count >= this.capacity) {
                    z = false;
                }
                return z;
            }
        }

        /**
         * Despite the name, this returns true when no queue exists yet or the queue still has free
         * room. It returns false when the queue is full or an exception occurs.
         */
        public boolean hasQueuedSprites() {
            try {
                if (this.queue == null) {
                    return true;
                }
                int size = this.queue.size();
                if (this.queue.maxSize - size > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The queue is created on the first add and sized by capacity at that moment. A sprite the
         * full queue rejects is hidden, moved to (0, 0) and counted in pendingCount instead of
         * queued. A null sprite is ignored.
         */
        public void addSprite(GameView.Sprite sprite) {
            if (sprite != null) {
                try {
                    synchronized (this) {
                        try {
                            if (this.queue == null) {
                                this.queue = new AppUtils.BoundedQueue<>(this.capacity);
                            }
                            if (!this.queue.offer(sprite)) {
                                sprite.hidden = true;
                                this.pendingCount++;
                                sprite.moveTo(0, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Passes the sprite on to the next lane; the last lane counts it and updates the score.
        void forwardOrScore(int i, GameView.Sprite sprite) {
            // i is this lane's index. Every lane but the last hands the sprite to lane i + 1,
            // taking that lane's lock while holding this one. On the last lane the sprite is
            // hidden, parked at (0, 0) and counted. The total is then shown as five digits from
            // cell 0 of animationLanes[1].
            synchronized (this) {
                try {
                    if (i == SimulSurfaceView.this.laneCount - 1) {
                        // A null sprite on the last lane is not counted. On other lanes, addSprite
                        // ignores it.
                        if (sprite != null) {
                            SimulSurfaceView.this.completedCount++;
                            sprite.hidden = true;
                            sprite.moveTo(0, 0);
                            SimulSurfaceView.this.animationLanes[1].setNumber(SimulSurfaceView.this.completedCount, 5, 0);
                        }
                    } else {
                        SimulSurfaceView.this.lanes[i + 1].addSprite(sprite);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
