package com.jalbevex.progresstimesimul;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Simulation view: runs the work lanes, records the results and shows help and debug info.
 */
public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
 AppUtils.ResultListView bgBitmap;
 AppUtils.TimeFormatter clock;
 PhaseTimer[] phaseTimers;
 AppUtils.ResultListView phaseTimerBitmap;
 String phaseTimerText;
 String summaryText;
 ActionDialog dialogView;
 Thread loopThread;
 boolean running;
 GameView.Sprite mainSprite;
 String contactNumber;
 long endTime;
 boolean simulationActive;
 PopupPanel popupPanel;
 String errorTrace;
 AppUtils.ResultListView workBitmap;
 ProcessLane[] lanes;
 int laneCount;
 AppUtils.ResultListView resultImage;
 /** 파일 읽기/쓰기 위한 클래스 */
 FileStore resultFile;
 SpawnedObjectList<GameView.Sprite> spawnedEntries;
 AppUtils.RepeatTimer spawnTimer;
 Emitter[] emitters;
 long startTime;
 long limitTime;
 ActionDialog actionDialog;
 private int speedMultiplier = 1;
 Messenger messenger;
 FileExplorerActivity context;
 AppUtils.BitmapLoader bitmapLoader;
 ViewFactory viewFactory;
 private int limitObjCount;
 GameView.Sprite iconSprite;
 long processTime;
 long intervalTime;

 /** Stops the simulation, restores the lane values and appends the result to the result file. */
 void finishSimulation()
 {
  // An exception anywhere in this try block is caught below and also skips interrupting
  // loopThread.
  try
  {
   simulationActive = false;
   running = false;
   AppUtils.RepeatTimer timer = spawnTimer;
   // Restoring, recording and writing happen only while spawnTimer is set, so a second call, or a
   // call after stopSimulation, writes no second result.
   if (timer != null)
   {
    timer.stop();
    spawnTimer.release();
    spawnTimer = null;
    int multiplier = speedMultiplier;
    // scale the times back to 1x speed
    if (multiplier > 1)
    {
     processTime *= (long) multiplier;
     intervalTime *= (long) multiplier;
     long limit = limitTime;
     // A limitTime of zero or less is left as it is.
     if (limit > 0L)
     {
      limitTime = limit * multiplier;
     }
     if (phaseTimers != null)
     {
      int index = 0;
      while (true)
      {
       PhaseTimer[] timers = phaseTimers;
       if (index >= timers.length)
       {
        break;
       }
       timers[index].duration *= (long) speedMultiplier;
       phaseTimers[index].interval *= (long) speedMultiplier;
       index++;
      }
     }
    }
    StringBuilder builder = new StringBuilder();
    if (AppUtils.isNotEmpty(summaryText))
    {
     builder.append(summaryText + "\n");
    }
    if (AppUtils.isNotEmpty(phaseTimerText))
    {
     builder.append("\uc2dc\uac04\ub300\ubcc4:" + phaseTimerText + "\n");
     // Cleared so that the next recorded result does not repeat it.
     phaseTimerText = null;
    }
    int index = 0;
    while (true)
    {
     // A null lanes array throws here, so nothing is recorded and the thread keeps running.
     ProcessLane[] processLanes = lanes;
     if (index >= processLanes.length)
     {
      break;
     }
     // Null lanes are skipped. Each remaining lane stops monitoring and gets back its saved work
     // and done values.
     if (processLanes[index] != null)
     {
      processLanes[index].monitoring = false;
      ProcessLane[] processLanes1 = lanes;
      processLanes1[index].workValue = processLanes1[index].savedWorkValue;
      ProcessLane[] processLanes2 = lanes;
      processLanes2[index].doneValue = processLanes2[index].savedDoneValue;
     }
     index++;
    }
    clock.reset();
    // endTime is the same timestamp used for the elapsed text, so the shown and stored times
    // agree.
    long now = endTime = System.currentTimeMillis();
    clock.setElapsed(now - startTime);
    clock.update();
    String elapsedText = clock.format();
    String message = "\uc791\uc5c5\uc774 \ub05d\ub0ac\uc2b5\ub2c8\ub2e4\n\ucd1d \uc791\uc5c5 \uc2dc\uac04: " + elapsedText;
    builder.append("\ucd1d \uc791\uc5c5 \uc2dc\uac04: " + elapsedText);
    int multiplier2 = speedMultiplier;
    if (multiplier2 > 1)
    {
     // Real elapsed time times the multiplier. For example, 30 s at 4x gives 120 s. The message
     // and the record both get this 1x-based value.
     long scaledElapsed = (endTime - startTime) * multiplier2;
     clock.reset();
     clock.setElapsed(scaledElapsed);
     clock.update();
     message = message + " (" + speedMultiplier
             + "\ubc30\uc18d)\n\n1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04:\n"
             + clock.format()
             + "\n\n(\uc8fc\uc758! \ubc30\uc18d\uc774 \ube60\ub97c\uc218\ub85d 1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04\uc5d0 \uc624\ucc28\uac00 \uc0dd\uae38 \uc218 \uc788\uc2b5\ub2c8\ub2e4)";
     builder.append(" (" + speedMultiplier
             + "\ubc30\uc18d)\n1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04:"
             + clock.format());
    }
    mainSprite.animation.setState(0);
    messenger.send(message);
    StringBuilder builder2 = builder.append("\n\uae30\ub85d \uc2dc\uac04:" + AppUtils.getCurrentTimeText());
    if (resultFile == null)
    {
     // Created on first use under messenger.storageDir and reused after that.
     resultFile = new FileStore(messenger.storageDir, "rescol.dat");
    }
    resultFile.write(builder2.toString(), true);
   }
   // Runs even when the timer was already gone, so the loop thread is always interrupted at the
   // end of a normal run.
   Thread thread = loopThread;
   if (thread != null)
   {
    thread.interrupt();
    loopThread = null;
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 /** Stops the simulation without recording a result. */
 void stopSimulation()
 {
  try
  {
   running = false;
   AppUtils.RepeatTimer timer = spawnTimer;
   // With no spawnTimer, the times are not scaled again, which keeps repeated calls from
   // multiplying them twice.
   if (timer != null)
   {
    timer.stop();
    spawnTimer.release();
    spawnTimer = null;
    int multiplier = speedMultiplier;
    // scale the times back to 1x speed
    if (multiplier > 1)
    {
     processTime *= (long) multiplier;
     intervalTime *= (long) multiplier;
     long limit = limitTime;
     if (limit > 0L)
     {
      limitTime = limit * multiplier;
     }
     if (phaseTimers != null)
     {
      int index = 0;
      while (true)
      {
       PhaseTimer[] timers = phaseTimers;
       if (index >= timers.length)
       {
        break;
       }
       timers[index].duration *= (long) speedMultiplier;
       phaseTimers[index].interval *= (long) speedMultiplier;
       index++;
      }
     }
    }
    mainSprite.animation.setState(0);
   }
   Thread thread = loopThread;
   if (thread != null)
   {
    thread.interrupt();
    loopThread = null;
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 /**
  * Builds a debug dump of one lane and the spawned sprites and sends it through messenger. An
  * out-of-range laneIndex throws, gets caught, and nothing is sent.
  */
 void showDebugInfo(int laneIndex)
 {
  try
  {
   StringBuilder builder = new StringBuilder();
   builder.append("Process Count: " + laneCount + "\n\n");
   builder.append("Monitoring Progress: " + lanes[laneIndex].monitoringProgress + "\n\n");
   builder.append("LimitObjCount: " + limitObjCount + "\n\n");
   builder.append("SelfIndex: " + lanes[laneIndex].selfIndex + "\n\n");
   builder.append("maxReady: " + lanes[laneIndex].maxReady + "\n\n");
   builder.append("inform: " + lanes[laneIndex].inform + "\n\n");
   int shownCount = 0;
   for (int slotIndex = 0; slotIndex < lanes[laneIndex].slots.length; slotIndex++)
   {
    builder.append(slotIndex);
    builder.append(':');
    // O marks a slot holding an item and X an empty one, followed by its work or wait flags.
    if (lanes[laneIndex].slots[slotIndex].item != null)
    {
     builder.append('O');
    }
    else
    {
     builder.append('X');
    }
    if (lanes[laneIndex].slots[slotIndex].working)
    {
     builder.append(" Work");
    }
    if (lanes[laneIndex].slots[slotIndex].waiting)
    {
     builder.append(" wait");
    }
    builder.append("\n\n");
   }
   if (lanes[laneIndex].readyList != null)
   {
    String readyText = lanes[laneIndex].readyList.toText();
    builder.append("* ready redballs\n");
    builder.append(readyText);
   }
   builder.append("\n\n* waiting room count: " + lanes[laneIndex].waitingCount + "\n");
   if (spawnedEntries != null)
   {
    builder.append("\n\nSpawned Objs\n\n");
    AppUtils.Cursor cursor = new AppUtils.Cursor();
    while (true)
    {
     // next fills cursor.key for the returned sprite and returns null once the entries run out.
     GameView.Sprite sprite = spawnedEntries.next(cursor);
     if (sprite == null)
     {
      break;
     }
     builder.append(cursor.key);
     builder.append(':');
     if (sprite.hidden)
     {
      builder.append("hide\n");
      continue;
     }
     builder.append("show x:" + sprite.getX() + " , y:" + sprite.getY() + "\n");
     // Only sprites that are not hidden are counted.
     shownCount++;
    }
    builder.append("\nshow count: " + shownCount);
   }
   if (AppUtils.isNotEmpty(errorTrace))
   {
    builder.append(errorTrace);
   }
   messenger.send(builder.toString());
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 /**
  * Shows the help dialog with the contact number inserted into the text.
  */
 void showHelp()
 {
  try
  {
   String phone = getContactNumber();
   new ActionDialog(context)
           .show(false, R.drawable.btn_help, "\ub3c4\uc6c0\ub9d0", "[ \ub2eb \uae30 ]", null, null,
           new View[]{viewFactory.createTextView("* \ubc84\uadf8\ub098 \ube44\uc815\uc0c1 \ub3d9\uc791 \ubc1c\uacac \uc2dc \uc544\ub798 \uc774\uba54\uc77c \uc8fc\uc18c\ub85c \uc81c\ubcf4 \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4.\n\n* \ubb38\uc758\uc0ac\ud56d\n\uc774\uba54\uc77c:help@app.example\ntel:"
           + phone
           + "\n\n* \uc791\uc5c5 \uacf5\uc815 \uc9c4\ud589 \uc2dc \ud50c\ub808\uc774 \ubc84\ud2bc \uc6b0\uce21 \ud30c\ub780\uc0c9 \uc22b\uc790 \uc124\uba85:\n-\uccab \ubc88\uc9f8 \uc22b\uc790: \uc0dd\uc131\ub41c \uc791\uc5c5 \ub2e8\uc704\uc758 \uac1c\uc218\n-\ub450 \ubc88\uc9f8 \uc22b\uc790: \uc791\uc5c5\uc774 \ub05d\ub09c \uc791\uc5c5 \ub2e8\uc704\uc758 \uac1c\uc218\n-\uc138 \ubc88\uc9f8 \uc22b\uc790: \uc791\uc5c5 \uc2dc\uc791 \ud6c4 \ud750\ub978 \uc2dc\uac04(\uc22b\uc790 2\uc790\ub9ac\uc529 \uc2dc\uac04,\ubd84,\ucd08)\n\n* \uc8fc\uc758\uc0ac\ud56d\n\ub9ce\uc740 \uc218\uc758 \uc791\uc5c5 \ub2e8\uc704\ub97c \uc2dc\uc5f0\ud558\ub824\uba74 \ub2e4\ub978 \uc5b4\ud50c\ub4e4\uc744 \ubaa8\ub450 \uc885\ub8cc\ud558\uace0 \uba54\ubaa8\ub9ac\uac00 \uae68\ub057\ud55c \uc0c1\ud0dc\uc5d0\uc11c \uc9c4\ud589\ud574\uc57c \ud558\uace0 \ub610\ud55c \ubcf8 \uc5b4\ud50c\uc5d0\uc11c \uc791\uc5c5\uc744 \uba87 \ubc88 \uc2dc\uc5f0\ud55c \uacbd\uc6b0 \uc885\ub8cc\ud558\uace0 \ub2e4\uc2dc \uc2dc\uc791\ud558\uc5ec \uc644\uc804\ud788 \uc0c8\ub85c\uc6b4 \uc0c1\ud0dc\uc5d0\uc11c \uc9c4\ud589\ud574\uc57c \ud569\ub2c8\ub2e4.\n\ub9cc\uc57d \uc7a5\uc2dc\uac04 \uc791\uc5c5\uc744 \uc2dc\uc5f0\ud574\uc57c \ud560 \uacbd\uc6b0 \ub2e4\ub978 \uc5b4\ud50c\ub85c \uc804\ud658\ud558\uac70\ub098 \uc808\uc804\ubaa8\ub4dc\ub85c \ud654\uba74\uc774 \uaebc\uc9c0\uc9c0 \uc54a\uac8c \ud3f0 \uc124\uc815\uc744 \ubbf8\ub9ac \uccb4\ud06c\ud558\uace0 \uc2dc\uc5f0\uc744 \uc9c4\ud589\ud574 \uc8fc\uc2ed\uc2dc\uc624.\n\ud3f0\uc774 \ub2e4\ub978 \ud654\uba74\uc73c\ub85c \uc804\ud658\ub418\uac70\ub098 \uc808\uc804\ubaa8\ub4dc\ub85c \uaebc\uc9c8 \uacbd\uc6b0 \uc9c4\ud589 \uc911\uc778 \uc791\uc5c5\uc740 \uc77c\uc2dc\uc815\uc9c0\uac00 \ub429\ub2c8\ub2e4. \uc774\ub294 \uacb0\uacfc\uac12\uc758 \uc815\ud655\ub3c4\ub97c \ub0ae\ucd9c \uc218 \uc788\ub294 \uc694\uc778\uc73c\ub85c \uc791\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\uac00\ub2a5\ud558\uba74 \uc791\uc5c5\uc744 \uc9c4\ud589 \uc911\uc77c \ub54c\ub294 \ud654\uba74\uc774 \ucf1c\uc9c4 \uc0c1\ud0dc\ub85c \uc544\ubb34\uac83\ub3c4 \ud558\uc9c0 \uc54a\ub294 \uac83\uc774 \uc81c\uc77c \uc88b\uc2b5\ub2c8\ub2e4.\n\ub9ce\uc740 \uc218\uc758 \uc791\uc5c5 \ub2e8\uc704\ub97c \uc2dc\uc5f0\ud560 \uacbd\uc6b0 \ub9ac\uc18c\uc2a4\ub97c \ub9ce\uc774 \ud544\uc694\ub85c \ud558\uae30 \ub54c\ubb38\uc5d0 \uae30\uae30\uc758 \ud2b9\uc131\uc744 \ub9ce\uc774 \ud0c0\uace0 \uacb0\uacfc\uac12\uc758 \uc624\ucc28\uac00 \uc788\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \ub610\ud55c \uc791\uc5c5\uc744 \ub05d\uae4c\uc9c0 \uc644\uc218\ud558\uc9c0 \ubabb\ud558\uace0 \uc815\uc9c0\ub418\uac70\ub098 \uc5b4\ud50c \ube44\uc815\uc0c1 \uc885\ub8cc\ub85c \uc774\uc5b4\uc9c8 \uac00\ub2a5\uc131\ub3c4 \uc874\uc7ac\ud569\ub2c8\ub2e4.\n1\ubc30\uc18d\uc73c\ub85c \uc2dc\uc5f0\ud588\uc744 \ub54c \uac00\uc7a5 \uc815\ud655\ud55c \uacb0\uacfc\uac12\uc744 \uc5bb\uc744 \uc218 \uc788\uc73c\uba70 \ubc30\uc18d\uc774 \uc62c\ub77c\uac08\uc218\ub85d \uacb0\uacfc\uac12\uc758 \uc815\ud655\ub3c4\ub294 \ubc18\ube44\ub840\ud558\uc5ec \ub0ae\uc544\uc9d1\ub2c8\ub2e4.\n\ub530\ub77c\uc11c \uacb0\uacfc\uac12\uc740 \ucc38\uace0\uc6a9\uc73c\ub85c\ub9cc \uc0ac\uc6a9\ud574 \uc8fc\uc138\uc694.",
           2)});
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 /** Returns the contact number, or the default one when none is set. */
 String getContactNumber()
 {
  String number = contactNumber;
  // Falls back to the built-in number whenever AppUtils.isEmpty reports the stored value empty.
  return AppUtils.isEmpty(number) ? "5550100100" : number;
 }

 /** Returns the part of {@code text} before the first occurrence of {@code marker}. */
 String truncateBefore(String text, String marker)
 {
  // A null text or marker returns text unchanged. If the marker is not found, the whole text is
  // returned. For example, ("abc|def", "|") gives "abc", and a marker at index 0 gives "".
  if (text != null && marker != null)
  {
   int length = text.length();
   StringBuilder builder = new StringBuilder();
   for (int i = 0; i < length && !AppUtils.startsWithAt(text, i, marker); i++)
   {
    builder.append(text.charAt(i));
   }
   text = builder.toString();
  }
  return text;
 }

 /** Releases the dialogs, sprites, emitters and bitmaps held by this view. */
 void releaseAll()
 {
  // Each field is nulled after it is released, so a later call skips what is already gone. An
  // exception in one release stops the releases after it.
  try
  {
   viewFactory = null;
   ActionDialog dialog = dialogView;
   if (dialog != null)
   {
    dialog.release();
    dialogView = null;
   }
   ActionDialog dialog1 = actionDialog;
   if (dialog1 != null)
   {
    dialog1.release();
    actionDialog = null;
   }
   PopupPanel panel = popupPanel;
   if (panel != null)
   {
    panel.release();
    popupPanel = null;
   }
   bitmapLoader = null;
   if (spawnedEntries != null)
   {
    AppUtils.Cursor cursor = new AppUtils.Cursor();
    while (true)
    {
     GameView.Sprite sprite = spawnedEntries.next(cursor);
     if (sprite == null)
     {
      break;
     }
     sprite.release();
    }
    // Every sprite is released before the list is cleared, since clearing alone would drop them
    // unreleased.
    spawnedEntries.clear();
    spawnedEntries = null;
   }
   if (emitters != null)
   {
    int i = 0;
    while (true)
    {
     Emitter[] emitterArray = emitters;
     if (i >= emitterArray.length)
     {
      break;
     }
     // Null slots are skipped. Each released emitter is also removed from the array before the
     // array itself is dropped.
     if (emitterArray[i] != null)
     {
      emitterArray[i].release();
      emitters[i] = null;
     }
     i++;
    }
    emitters = null;
   }
   AppUtils.ResultListView view = workBitmap;
   if (view != null)
   {
    view.release();
    workBitmap = null;
   }
   AppUtils.ResultListView view1 = resultImage;
   if (view1 != null)
   {
    view1.release();
    resultImage = null;
   }
   AppUtils.ResultListView view2 = phaseTimerBitmap;
   if (view2 != null)
   {
    view2.release();
    phaseTimerBitmap = null;
   }
   AppUtils.ResultListView view3 = bgBitmap;
   if (view3 != null)
   {
    view3.release();
    bgBitmap = null;
   }
   GameView.Sprite sprite = iconSprite;
   if (sprite != null)
   {
    sprite.release();
    iconSprite = null;
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }
}
