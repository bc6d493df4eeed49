/*
 * Sprites that each draw one frame of a bitmap sheet, plus an optional outlined multi-line label,
 * and take touches. A Sprite keeps its position and frame choice in a Frames. attach hands it the
 * shared draw and touch lists. addChild and createSprite pass those lists to children and put each
 * child one layer higher, and setTouchListener adds the sprite to the touch list. Each frame step
 * runs prepareUpdate, then update, then draw; release marks a sprite and its children removed, so
 * contains and draw ignore them and shouldRemove reports true.
 */
package com.jalbevex.progresstimesimul;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The drawing and touch units of SimulSurfaceView's surface.
 */
public class GameView
{
	/**
	 * A sheet of columns x rows frames of which one, mode, is shown at (x, y).
	 */
	public static class Frames
	{
		/**
		 * Index of the shown frame, counted row by row: with 4 columns, mode 5 is column 1 of row
		 * 1. setFrame keeps it in 0..columns*rows-1 when it is set through that method.
		 */
		public int mode;
		int x, y;
		final int columns, rows, frameWidth, frameHeight;
		final Bitmap sheet;
		/**
		 * Reused by every draw call, so drawing a frame allocates no rectangles.
		 */
		private final Rect src = new Rect(), dst = new Rect();

		Frames(Bitmap sheet, int columns, int rows, int frameWidth, int frameHeight)
		{
			this.sheet = sheet;
			this.columns = columns;
			this.rows = rows;
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}

		public void setFrame(int i)
		{
			// An index outside the sheet is ignored and the current frame is kept, so a bad index
			// never throws here.
			if (i >= 0 && i < columns * rows) mode = i;
		}

		// Moves n frames on; it stops at the last frame.
		public void advance(int n)
		{
			// With 3 frames at mode 1, advance(5) asks for min(6, 2) = 2. A negative n that lands
			// below 0 is dropped by setFrame, and the frame stays put.
			setFrame(Math.min(mode + n, columns * rows - 1));
		}

		public int getRight()
		{
			return x + frameWidth;
		}

		public int getBottom()
		{
			return y + frameHeight;
		}

		public int getHeight()
		{
			return frameHeight;
		}

		public int getFrameWidth()
		{
			return frameWidth;
		}

		void draw(Canvas canvas)
		{
			if (sheet == null) return;
			// Frame mode sits at column mode % columns and row mode / columns: with 3 columns and
			// 40x40 frames, mode 4 is read from left 40, top 40 of the sheet.
			int left = (mode % columns) * frameWidth, top = (mode / columns) * frameHeight;
			src.set(left, top, left + frameWidth, top + frameHeight);
			// Source and destination are the same size, so the frame is copied without scaling;
			// any scaling was done once, when the sheet was built.
			dst.set(x, y, x + frameWidth, y + frameHeight);
			canvas.drawBitmap(sheet, src, dst, null);
		}
	}

	/**
	 * Position and size are always those of frames; the offsets, target position and the two
	 * paints apply only to the label.
	 */
	public static class Sprite
	{
		public Frames frames;
		public AppUtils.TextLabel label;
		public int offsetX, offsetY;
		// Label position that layoutItem sets; null until then.
		public Integer targetX, targetY;
		// action runs on touch up over the sprite, pressAction on touch down.
		public AppUtils.Action action, pressAction;
		public int layer, touchLayer;
		public boolean hidden, animating;
		public SimulSurfaceView.ItemMotion motion;
		public AppUtils.ArgList<Sprite> drawTargets, touchTargets;
		/**
		 * Kept only so release can reach the children; draw never walks this list, so children are
		 * drawn only through drawTargets.
		 */
		private final ArrayList<Sprite> children = new ArrayList<Sprite>();
		private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean removed;
		/**
		 * Frame picked by prepareUpdate and applied by update; calling update without a new
		 * prepareUpdate applies the same index again.
		 */
		private int nextFrame;

		public Sprite(int res, int w, int h)
		{
			// A single-frame sheet loaded from res and scaled to w x h.
			this(res, w, h, 1, 1, null);
		}

		/**
		 * The sheet takes sheetWidth x sheetHeight on screen, so one frame is sheetWidth / columns
		 * wide and sheetHeight / rows high. A null bitmap is loaded from res.
		 */
		public Sprite(int res, int sheetWidth, int sheetHeight, int columns, int rows, Bitmap bitmap)
		{
			try
			{
				// Integer division: a 100-wide sheet of 3 columns gives 33-pixel frames, and the
				// bitmap is scaled to 99, so the remainder is dropped rather than spread.
				int fw = sheetWidth / columns, fh = sheetHeight / rows;
				// Reads Messenger's resources, so they must be set before any sprite is built from
				// a resource id.
				if (bitmap == null && res != 0) bitmap = BitmapFactory.decodeResource(Messenger.getInstance().resources, res);
				// The bitmap is scaled only when its size differs from whole frames. A frame size
				// of 0 keeps the bitmap as decoded, and the frames are then 0 pixels in size.
				if (bitmap != null && fw > 0 && fh > 0 && (bitmap.getWidth() != fw * columns || bitmap.getHeight() != fh * rows))
					bitmap = Bitmap.createScaledBitmap(bitmap, fw * columns, fh * rows, true);
				frames = new Frames(bitmap, columns, rows, fw, fh);
				strokePaint.setStyle(Paint.Style.STROKE);
				// The default label size is 3 percent of the screen width; 1080 gives 32.4.
				setTextSize(defaultTextSize());
			}catch(Exception ex){ex.printStackTrace();}
		}

		public void attach(AppUtils.ArgList<Sprite> drawTargets, AppUtils.ArgList<Sprite> touchTargets)
		{
			// Only remembers the lists, for children and setTouchListener; it adds this sprite to
			// neither.
			this.drawTargets = drawTargets;
			this.touchTargets = touchTargets;
		}

		// A child of this sprite that is drawn from now on.
		public Sprite createSprite(int res, int w, int h)
		{
			return createSprite(res, w, h, 1);
		}

		// w is the width of the whole sheet of frames.
		public Sprite createSprite(int res, int w, int h, int frames)
		{
			// The frames form a single row: columns = frames, rows = 1.
			return addDrawn(new Sprite(res, w, h, frames, 1, null));
		}

		public Sprite createSprite(Bitmap bitmap, int w, int h, int frames)
		{
			return addDrawn(new Sprite(0, w, h, frames, 1, bitmap));
		}

		private Sprite addDrawn(Sprite child)
		{
			addChild(child);
			// Before attach there is no draw list, so the child is kept as a child but placed in
			// no list that draws.
			if (drawTargets != null) drawTargets.add(child);
			return child;
		}

		// The child shares this sprite's lists, lies one layer above it and is released with it.
		public void addChild(Sprite child)
		{
			if (child == null) return;
			children.add(child);
			// The lists are handed over at add time: if the parent is attached later, children
			// added earlier keep the old lists.
			child.attach(drawTargets, touchTargets);
			// The layer is set once, so moving the parent's layer afterwards does not move its
			// children.
			child.layer = layer + 1;
		}

		public void moveTo(int x, int y)
		{
			frames.x = x;
			frames.y = y;
		}

		public void translate(int dx, int dy)
		{
			frames.x += dx;
			frames.y += dy;
		}

		public int getX()
		{
			return frames.x;
		}

		public int getY()
		{
			return frames.y;
		}

		public int getWidth()
		{
			return frames.frameWidth;
		}

		public int getHeight()
		{
			return frames.frameHeight;
		}

		public boolean contains(int x, int y)
		{
			return !hidden && !removed && x >= getX() && x < frames.getRight() && y >= getY() && y < frames.getBottom();
		}

		// Puts other right or left of this sprite, top edges level.
		public void placeBeside(Sprite other, boolean rightSide)
		{
			// On the left side, other's right edge meets this sprite's left edge, at getX() -
			// other.getWidth().
			other.moveTo(rightSide ? frames.getRight() : getX() - other.getWidth(), getY());
		}

		public void setTouchListener(AppUtils.TouchListener listener)
		{
			// Each call replaces the previous action, so only the last listener runs. The sprite
			// joins touchTargets only if it was attached first.
			action = new AppUtils.Action();
			action.listener = listener;
			if (touchTargets != null) touchTargets.add(this);
		}

		public void setTouchDownListener(AppUtils.TouchListener listener)
		{
			// Unlike setTouchListener, this does not add the sprite to touchTargets, so a press
			// listener on its own is not reached through that list.
			pressAction = new AppUtils.Action();
			pressAction.listener = listener;
		}

		// The label is outlined in colour; its fill takes the opposite shade so that it stays readable.
		public void setStroke(float width, int colour)
		{
			strokePaint.setStrokeWidth(width);
			strokePaint.setColor(colour);
			// A channel sum above 382 (half of 765) counts as light: yellow, 255+255+0 = 510, gets
			// a black fill; blue, 0+0+255 = 255, gets white.
			fillPaint.setColor(Color.red(colour) + Color.green(colour) + Color.blue(colour) > 382 ? Color.BLACK : Color.WHITE);
		}

		public void setStrokeWidth(int width)
		{
			strokePaint.setStrokeWidth(width);
		}

		// One label line's height.
		public float getMargin()
		{
			// This size also sets the spacing between label lines in draw.
			return fillPaint.getTextSize();
		}

		private static float defaultTextSize()
		{
			// Float division keeps the fraction: a 720-wide screen gives 21.6.
			return Messenger.getInstance().screenWidth * 3 / 100f;
		}

		private void setTextSize(float size)
		{
			fillPaint.setTextSize(size);
			strokePaint.setTextSize(size);
		}

		// Sizes the label's text so that its lines fit inside the sprite.
		public void refreshLabel()
		{
			try
			{
				String[] lines = label == null ? null : label.getItems();
				if (lines == null || lines.length == 0) return;
				// Starts from the default each time, so a label that shrank can grow back when its
				// text gets shorter.
				float size = defaultTextSize(), widest = 0;
				setTextSize(size);
				for (String line : lines) if (line != null) widest = Math.max(widest, fillPaint.measureText(line));
				// The width fit scales linearly: a default of 30 with a 200-wide widest line in a
				// 100-wide sprite gives 15.
				if (widest > getWidth()) size = size * getWidth() / widest;
				// The height check runs after the width fit, so the smaller size wins: 3 lines in
				// a 36-high sprite cap it at 12.
				if (size * lines.length > getHeight()) size = (float) getHeight() / lines.length;
				setTextSize(size);
			}catch(Exception ex){ex.printStackTrace();}
		}

		// An animating sprite shows its frames in turn, one per pass of the render loop.
		public void prepareUpdate()
		{
			// Wraps after the last frame, so the sheet loops; a one-frame sheet always picks 0.
			nextFrame = (frames.mode + 1) % (frames.columns * frames.rows);
		}

		public void update()
		{
			frames.setFrame(nextFrame);
		}

		public void draw(Canvas canvas)
		{
			if (hidden || removed || canvas == null) return;
			frames.draw(canvas);
			String[] lines = label == null ? null : label.getItems();
			if (lines == null) return;
			// Once layoutItem sets targetX and targetY, they replace the sprite's position as the
			// label's anchor; the offsets apply either way.
			float x = (targetX != null ? targetX : getX()) + offsetX;
			float y = (targetY != null ? targetY : getY()) + offsetY;
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i] == null) continue;
				// drawText takes a baseline, so line i sits i + 1 text sizes below y: at size 20
				// the first baseline is y + 20 and the second y + 40.
				float baseline = y + getMargin() * (i + 1);
				// The outline is drawn first and the fill over it, so the fill covers the inner
				// part of the stroke.
				if (strokePaint.getStrokeWidth() > 0) canvas.drawText(lines[i], x, baseline, strokePaint);
				canvas.drawText(lines[i], x, baseline, fillPaint);
			}
		}

		public void drawStatic(Canvas canvas)
		{
			draw(canvas);
		}

		// Releases the children too; the render loop drops a released sprite.
		public void release()
		{
			try
			{
				// Children are released before the list is cleared, so every descendant ends up
				// marked removed.
				for (Sprite child : children) child.release();
				children.clear();
				if (motion != null)
				{
					motion.cancel();
					motion = null;
				}
				// Leaves the touch list at once; it stays in any draw list, where the removed flag
				// turns draw into a no-op.
				if (touchTargets != null) touchTargets.remove(this);
				action = pressAction = null;
				removed = true;
			}catch(Exception ex){ex.printStackTrace();}
		}

		public boolean shouldRemove()
		{
			return removed;
		}
	}
}
