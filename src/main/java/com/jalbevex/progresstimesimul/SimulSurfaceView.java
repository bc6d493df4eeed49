/*
 * Simulates units flowing through up to three process lanes and holds the dialogs that configure
 * the lanes. restartSimulation resets state, divides times by speedMultiplier and starts the loop
 * thread. That thread sends pooled unit sprites into lane 0, moves them from each lane's bounded
 * queue onto idle gears (Note), and, when a gear's work timer fires, on to the next lane; the last
 * lane counts them. ItemMotion tickers animate each move and fire onArrive callbacks, RenderThread
 * draws layerSprites, and onTouchEvent dispatches touches, both locking holder. finishSimulation
 * or stopSimulation multiply the times back; lane layouts are saved as binary .prc files,
 * schedules as .tsp text lines, results appended to rescol.dat.
 */
package com.jalbevex.progresstimesimul;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.jalbevex.progresstimesimul.AppUtils.Action;
import com.jalbevex.progresstimesimul.AppUtils.ArgList;
import com.jalbevex.progresstimesimul.AppUtils.Cursor;
import com.jalbevex.progresstimesimul.AppUtils.DelayedAction;
import com.jalbevex.progresstimesimul.AppUtils.FinishListener;
import com.jalbevex.progresstimesimul.AppUtils.InputDialog;
import com.jalbevex.progresstimesimul.AppUtils.ResultListView;
import com.jalbevex.progresstimesimul.AppUtils.SaveDialog;
import com.jalbevex.progresstimesimul.AppUtils.TextLabel;
import com.jalbevex.progresstimesimul.AppUtils.TimeFormatter;
import com.jalbevex.progresstimesimul.AppUtils.TouchListener;
import com.jalbevex.progresstimesimul.DialogAction.DialogEventListener;
import com.jalbevex.progresstimesimul.DialogAction.DialogEventListenerWithArgs;
import com.jalbevex.progresstimesimul.GameView.Sprite;

/**
 * The view is its own SurfaceHolder callback: surfaceCreated starts the render thread and
 * surfaceDestroyed joins it. Most fields below are shared between the UI thread (dialogs,
 * touches), the loop thread started by startLoop and timer callbacks, and only some blocks
 * synchronize on them.
 */
public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/* ==============================================================
	 * Core
	 * ============================================================== */
	
	private SurfaceHolder holder;
	/**
	 * Created and started by startLoop; finishSimulation and stopSimulation interrupt it and clear
	 * this field, while the loop itself ends when running turns false.
	 */
	Thread loopThread;
	
	/**
	 * Created in setupViews and startRendering, and started either by surfaceCreated or by
	 * startRendering when the surface is already valid. stopRendering joins it and sets it back to
	 * null.
	 */
	public RenderThread renderThread;
	/**
	 * Shared singleton that carries the resources, screen size, data directory, ad flags and the
	 * toast, alert and error display methods used throughout this view.
	 */
	Messenger messenger;
	/**
	 * The parent activity, used as the owner of every dialog, as the rootLayout for list views,
	 * and for file choosers, the soft keyboard and interstitial ads.
	 */
	FileExplorerActivity context;
	/**
	 * processedTotal is the number of units sendUnit has started; restartSimulation zeroes it,
	 * scoreDisplays[0] shows it, and in schedule mode the exit handler compares exitCount against
	 * it.
	 */
	int screenWidth, screenHeight, processedTotal;
    /**
     * Size of the unit sprite pool: 50 plus the running total of gear counts and waiting
     * capacities. Gear edits subtract the old gear count before adding the new one, and capacity
     * edits add the change.
     */
	private int poolSize;
	
	/**
	 * drawCursor is the cursor the render thread walks layerSprites with; drawSprites resets its
	 * position to 0 at the start of each frame.
	 */
	AppUtils.Cursor drawCursor,bufferQueueB;  
	/**
	 * Three displays built on the first restart: index 0 shows units sent, index 1 units that left
	 * the last lane, index 2 the elapsed value from clock.
	 */
	ScoreDisplay[] scoreDisplays;
	
	/**
	 * lanes always has three slots; laneCount is how many are in use, and the lane at laneCount -
	 * 1 is treated as the last one. workTimesApplied records that a schedule phase overrode lane
	 * work times, so a later phase without work times restores each lane's baseWorkTime.
	 */
	Lane[] lanes; int laneCount;  boolean workTimesApplied;
	/**
	 * Loop condition of RenderThread.run; stopRendering and requestStop clear it so the thread
	 * ends after its current frame.
	 */
	boolean rendering = true;
	/**
	 * entries holds one PhaseTimer per schedule row; when non-null the loop sends units by phase
	 * instead of up to unitCount. finished is set once phaseIndex moves past the last phase.
	 */
	PhaseTimer[] entries;  boolean finished;
	/**
	 * exitCount counts units that left the last lane through a gear's exit move; passCount counts
	 * loop passes over lanes with gears.
	 */
	int passCount, exitCount;
	
	/* ==============================================================
	 * View
	 * ============================================================== */
	
    // 스프라이트
    AppUtils.ArgList<GameView.Sprite> layerSprites;
    /**
     * Sprites that receive touches. onTouchEvent scans from the end, and compactTouchSprites
     * orders it by touchLayer.
     */
    AppUtils.ArgList<GameView.Sprite> touchSprites;
    
    /**
     * Buttons along the bottom of the screen; playButton is built lazily by setupPlayButton and is
     * required before restartSimulation lays out the score displays.
     */
    GameView.Sprite countTimeButton
    ,playButton
    ,rootSprite
    ,saveButton;
    
    /**
     * Overlay lists: saved process files, saved schedule files, and saved results. Each is
     * released before a new one is built so only one of each is on screen.
     */
    AppUtils.ResultListView processFileList
	,scheduleFileList
	,resultList;
	
	/**
	 * Builds the text views, edit texts and buttons placed inside dialogs; releaseAll drops it.
	 */
	ViewFactory viewFactory;
	/**
	 * Loads the unit bitmap scaled to iconWidth by iconHeight in obtainItem.
	 */
	AppUtils.BitmapLoader bitmapLoader;

	/* ==============================================================
	 * 상태 / 변경될 수 있는 값
	 * ============================================================== */
	
	private int unitCount = 1;
	/**
	 * Set from the speed dialog to a value from 1 to 150. restartSimulation divides move, work,
	 * entry, stop and schedule times by it, and finishSimulation or stopSimulation multiply the
	 * shared ones back.
	 */
	private int speedMultiplier = 1;
	/**
	 * Index of the schedule phase currently sending units; reset to 0 when a run starts with
	 * entries.
	 */
	private int phaseIndex;
	/**
	 * Units counted by forwardOrScore on the last lane and shown on scoreDisplays[1].
	 */
	private int completedCount;
	/**
	 * startTime is taken when a run starts; endTime when it finishes. stopTime is a run limit in
	 * milliseconds after which the loop finishes the run; zero or less means no limit.
	 */
	long startTime, endTime, stopTime; 
	
	/**
	 * paused makes a tap on a loaded lane show showDebugInfo first; running keeps the loop thread
	 * going.
	 */
	boolean paused, running;
	
	/* ==============================================================
	 * Anim
	 * ============================================================== */
	
	long entryMoveTime, exitMoveTime, zeroOffset;
	/**
	 * Sizes of unit and gear sprites, 7% of the screen width and 6% of its height.
	 */
	int iconWidth, iconHeight;
	
	/**
	 * adDialog is the short wait dialog before the speed dialog; actionDialog is the one reused
	 * dialog for the count, time and schedule screens, released before each replacement.
	 */
	ActionDialog adDialog
	,actionDialog;
	
	/* ==============================================================
	 * Data / 참조/설정 값/ 
	 * ============================================================== */
	
	String errorTrace;
    // 작업 진행 중일 때만 null이 아님
	AppUtils.PendingTask clockTimer;
	/**
	 * Elapsed time for the current run; the one-second clockTimer updates it and shows it on
	 * scoreDisplays[2].
	 */
	AppUtils.TimeFormatter clock;
	
	/**
	 * boardText is the schedule text joined from the entry list and shown from countTimeButton's
	 * dialog. currentFileName is the base name of the loaded .prc file and savedFileName the name
	 * of the schedule file; both go into the result record.
	 */
	String boardText,
	contactNumber,
	currentFileName,
	savedFileName;
	
	/**
	 * The schedule editor list; its label's items are the rows, with row 0 being the add-item
	 * entry.
	 */
	AppUtils.ResultListView entryList;
    FileExplorerView fileExplorer;
    /**
     * Result file handle, created on first use and reused by finishSimulation and the result list.
     */
    FileStore resultFile;
    
    /**
     * Pool of unit sprites, created on the first restartSimulation with poolSize slots and reused
     * on later runs.
     */
    SpritePool<GameView.Sprite> entryPool;
    /**
     * Only shown in showDebugInfo.
     */
    int limitObjCount;
    
    /**
     * Adds acquire to ArgList so pooled unit sprites can be handed out again once marked hidden.
     */
    class SpritePool<T> extends AppUtils.ArgList<T>
    {
    	public SpritePool()
    	{
    		// An empty pool with no backing array; acquire returns null until items are added.
    		size=0;
    	}
    	public SpritePool(int count)
    	{
    		try
    		{
    			size=0;
    			// A count below 1 leaves items unassigned, so the pool starts without an array.
    			if(count<1) return;
    			
    			// Preallocates count slots while size stays 0; add then fills from the start.
    			items = new Object[count];
    		}catch(Exception ex){ex.printStackTrace();}
    	}
    	/**
    	 * Scans in index order and skips null slots. The first sprite with hidden set is
    	 * flipped to shown before it is returned, so it is never handed out twice until
    	 * something sets hidden again. Returns null when there is no array or no free sprite.
    	 * An element that is not a GameView.Sprite throws ClassCastException, which the catch
    	 * turns into a null return.
    	 */
    	public GameView.Sprite acquire() 
    	{
            try
    		{
            	if(items==null) return null;
            	for (int i=0; i<items.length; i++) 
            	{
            		if(items[i]!=null)
            		{
            			// The cast is the one point that assumes every element is a
            			// GameView.Sprite.
            			GameView.Sprite o = (GameView.Sprite)items[i]; 
                        if (o.hidden) 
                        {
                            o.hidden = false;
                            return o;
                        }
            		}
                }
                               
            }catch(Exception ex){ex.printStackTrace();}
            return null;
        }
	}
    
	/* ==============================================================
	 * 생성자
	 * ============================================================== */

	public SimulSurfaceView(Context context, FileExplorerActivity parent) 
	{
		// The plain Context goes to the SurfaceView, while the activity is kept separately in
		// this.context.
		super(context);
		
		try 
		{
			// Registering this as the callback is what lets surfaceCreated start the render thread
			// and surfaceDestroyed wait for it.
			holder = getHolder();
			holder.addCallback(this);

			// The display size is read once here and published to messenger, so code elsewhere
			// sees the same screen width and height; ready marks the messenger as set up.
			messenger = Messenger.getInstance();
			messenger.resources = context.getResources();
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			messenger.screenWidth = screenWidth = size.x;
			messenger.screenHeight = screenHeight = size.y;
			messenger.ready = true;

			// The activity is stored before the dialogs and factory below need it.
			this.context = parent;
			
			// Lists and helpers are created before any sprite is built, since createSprite and
			// attach add to these lists.
			drawCursor = new AppUtils.Cursor();
			bufferQueueB = new AppUtils.Cursor();
			layerSprites = new AppUtils.ArgList<GameView.Sprite>();
			touchSprites = new AppUtils.ArgList<GameView.Sprite>();
			bitmapLoader = new AppUtils.BitmapLoader();
			viewFactory = new ViewFactory(this.context);
			poolSize = 50; 
			
			System.gc(); // 가비지 컬렉션 실행	
			// The full-screen background sprite is the parent for every other sprite built here;
			// it is attached to both lists, drawn at layer 10 and labeled with the app title.
			rootSprite=new GameView.Sprite(R.drawable.bg, screenWidth, screenHeight);
			rootSprite.attach(layerSprites,touchSprites);
			rootSprite.layer = 10;
			rootSprite.setStroke(3.0f, Color.BLACK);
			rootSprite.label = new AppUtils.TextLabel("작업 공정 시간 계산기 ver1.11");
			// Label offsets are percentages of the screen; on a 1080 by 1920 screen these give 594
			// and 1612.
			rootSprite.offsetX = percent(screenWidth, 55);
			rootSprite.offsetY = percent(screenHeight, 84);
			layerSprites.add(rootSprite);
			
			// Default move durations: two seconds into lane 0 and four seconds out of the last
			// lane. zeroOffset is 0 here, so the division branch is skipped and these defaults
			// stand.
			entryMoveTime = 2000L;
			exitMoveTime = 4000L;
		    zeroOffset = 0L;
		    if(zeroOffset>0)
		    {
		        entryMoveTime = 2000L / zeroOffset;
		        exitMoveTime = 4000L / zeroOffset;
		    }
		    
			// The count and time button sits at the bottom left, 40% of the width by 9% of the
			// height.
			countTimeButton=rootSprite.createSprite(R.drawable.btn_abacus_stopwatch, percent(screenWidth, 40), percent(screenHeight,9), 2);
			countTimeButton.moveTo(percent(screenWidth, 1), percent(screenHeight, 87));
			
			// Opens the unit-count dialog, with routes from it to the total-time dialog and the
			// schedule board.
			countTimeButton.setTouchListener(new AppUtils.TouchListener() 
            {
				@Override
        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
            	{
            		try 
            		{
            			// Releasing the previous dialog first keeps a single actionDialog alive.
            			if(actionDialog!=null)
            			{
            				actionDialog.release();
            				actionDialog=null;
            			}
            			
            			actionDialog = new ActionDialog(SimulSurfaceView.this.context); 
        				View vid1,vid2;
        				Button btn;
        				
        	            vid1 = viewFactory.createTextView("작업 단위의 개수를 입력하세요");           	            
        	            vid2 = viewFactory.createEditText(" [ 개수 입력 칸 ]");
        	            
        	            btn = viewFactory.createButton("개수 저장");                
        	            btn.setOnClickListener(new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        	                	try 
        	                	{                    	 
        	        				// The first dialog argument is the typed count; digits are
        	        				// normalized before parsing, so parseInt sees plain digits.
        	        				String numberText = AppUtils.normalizeDigits((String)actionDialog.getArgs().get(0));
        	        				int units = AppUtils.parseInt(numberText);
        	        				
        	        				// Only a positive count is accepted; zero or a negative value
        	        				// shows a failure message and leaves unitCount unchanged.
        	        				if(units>0)
        	        				{
        	        					if(actionDialog!=null)
        	        					{
        	        						actionDialog.release();
        	        						actionDialog=null;
        	        					}
        	        					
        	        					// The frame and stopTime are reset along with
        	        					// the unit count, so time from the old count does not
        	        					// carry over. The toast reads unitCount after
        	        					// setUnitCount, so it shows the stored value.
        	        					if(countTimeButton!=null && countTimeButton.frames!=null) countTimeButton.frames.setFrame(0);
        	        					setUnitCount(units);
        	        					stopTime = 0L;
            	                    	messenger.showMessage(unitCount + "개로 설정하였습니다");            					 
        	        				}
        	        				else messenger.showMessage("실패: 0보다 낮은 숫자는 입력할 수 없습니다");
                	                    
        	        			} catch (Exception ex) {ex.printStackTrace();}
        					}
        	                	
        	     		});

        	            // This action replaces the count dialog with a dialog for the total run
        	            // time.
        	            actionDialog.closeAction=new AppUtils.Action();
        	            actionDialog.closeAction.listener = new AppUtils.TouchListener() 
              	        {
        					@Override
        	        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
              	        	{
              	        		try 
              	        		{
              	        			if(actionDialog!=null)
                  	    			{
                  	    				actionDialog.release();
                  	    				actionDialog=null;
                  	    			}
              	        			
              	        			// The time dialog replaces the count dialog in the same
              	        			// actionDialog field.
              	        			actionDialog = new ActionDialog(SimulSurfaceView.this.context); 
              	    				View vid1,vid2;
              	    				Button btn;
              	    				
              	    	            vid1 = viewFactory.createTextView("작업할 전체 시간을 입력하세요");           	            
              	    	            vid2 = viewFactory.createEditText(" [ 시간 입력 칸 ]");
              	    	            btn = viewFactory.createButton("입력한 시간 저장");  
              	    	            btn.setOnClickListener(new View.OnClickListener() {
              	    					@Override
              	    					public void onClick(View v) {
              	    	                	try 
              	    	                	{    
              	    	                		// The arguments are read before the dialog is
              	    	                		// released and the field cleared, so inputTime is
              	    	                		// kept.
              	    	                		AppUtils.ArgList<Object> actionArgs=actionDialog.getArgs();
                                     
		                                        if(actionDialog!=null)
		                  	    				{
		                  	    					actionDialog.release();
		                  	    					actionDialog=null;
		                  	    				}
		                  	    	            
		                  	    				final String inputTime=(String)actionArgs.get(0);
		                  	    				// When a schedule exists the user chooses: the
		                  	    				// action keeps the schedule (loadSchedule with true)
		                  	    				// and the close action drops it (false). Without a
		                  	    				// schedule the time is loaded directly with false.
		                  	    				if(entries!=null)
		                  	    				{
		                  	    					ActionDialog confirmDialog = new ActionDialog(SimulSurfaceView.this.context);
		                  		    			   	confirmDialog.action=new AppUtils.Action();  		    			   	
		                  		    			   	confirmDialog.action.args=new AppUtils.ArgList<Object>();
		                  		    			   	confirmDialog.action.args.add(inputTime);
		                  		    			   	
		                  		    			   	confirmDialog.action.listener = new AppUtils.TouchListener() 
		                  		    			   	{
		                  		            			@Override
		                  		            			public void onTouchEvent(final AppUtils.ArgList<Object> args) 
		                  		                		{
		                  		                			try 
		                  		                			{	 					                			
		                  		                				String sourceText = (String)args.get(0);	                  		                				
		                  		                				loadSchedule(sourceText,true);	// 기존
		                  			            				
			                  		                		} catch (Exception ex) {ex.printStackTrace();}
		                  		                		}		     				
		                  		    			   	};
		                  		    			   	confirmDialog.closeAction=new AppUtils.Action();  		    			   	
		                  		    			   	confirmDialog.closeAction.args=new AppUtils.ArgList<Object>();
		                  		    			   	confirmDialog.closeAction.args.add(inputTime);
		                  		    			   	confirmDialog.closeAction.listener = new AppUtils.TouchListener() 
		                  		    			   	{
		                  		            			@Override
		                  		            			public void onTouchEvent(final AppUtils.ArgList<Object> args) 
		                  		                		{
		                  		                			try 
		                  		                			{	 					                			
		                  		                				String sourceText = (String)args.get(0);	                  		                				
		                  		                				loadSchedule(sourceText,false);		// 신규
		                  			            				
			                  		                		} catch (Exception ex) {ex.printStackTrace();}
		                  		                		}		     				
		                  		    			   	}; 
		                  		    			   	confirmDialog.show(true,null, "시간대별이 이미 설정되어 있습니다", "시간대별 유지", "시간대별 삭제", "취 소");
		                  	    				}
		                  	    				else loadSchedule(inputTime,false); 
		            				
        	                		} catch (Exception ex) {ex.printStackTrace();}
        	                	}
        	                	
        	     		    });
              	    	            
              	    	            actionDialog.extraAction = new AppUtils.Action();
              	    	            // This button asks for a .tsp file and opens the activity's
              	    	            // file chooser.
              	    	            actionDialog.extraAction.listener = new AppUtils.TouchListener() 
              	 	        	    {
						        		@Override
						        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
						        		{
						        			try 
						        			{
						        				messenger.showMessage(".tsp 파일을 선택해주세요");
						        				SimulSurfaceView.this.context.openTspChooser(false);
						                	} catch (Exception ex) {ex.printStackTrace();}
						        		}		     				
						        	};
              	    	            
              	    	            actionDialog.closeAction = new AppUtils.Action();
              	    	            actionDialog.closeAction.listener = new AppUtils.TouchListener() 
             	 	        	    {
						        		@Override
						        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
						        		{
						        			try 
						        			{
						        				// Passing two nulls makes refreshEntries reuse the
						        				// current list's label if one exists, or start a
						        				// one-row list otherwise.
						        				refreshEntries(null,null);
						                	} catch (Exception ex) {ex.printStackTrace();}
						        		}		     				
						        	};
              	    	            
              	    	            // The first argument here is true, while the count dialog
              	    	            // below passes false.
              	    	            actionDialog.show(true,R.drawable.icon_stopwatch, null, "[ 닫 기 ]", "시간대별 설정", "외부 시간대별", new View[]{vid1, vid2, btn});
              	        		} catch (Exception ex) {ex.printStackTrace();}
              	        	}		     				
              	        };
              	        
        	    		// The extra button that opens boardText is offered only when the frames are
        	    		// in mode 1 and boardText passes AppUtils.isNotEmpty. Otherwise the
        	    		// dialog is shown with no extra button.
        	    		if(countTimeButton!=null && countTimeButton.frames!=null && countTimeButton.frames.mode==1 && AppUtils.isNotEmpty(boardText))
        	    		{ 	        				
        	        		actionDialog.extraAction = new AppUtils.Action();
        	        		actionDialog.extraAction.listener = new AppUtils.TouchListener() {
        	        		@Override
        	        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
        	        		{
        	        			try 
        	        			{
        	        				messenger.showAlert(boardText); 
        	        				
        	            		} catch (Exception ex) {ex.printStackTrace();}
        	            	}
   
        	        		};			 
        	        		// Both variants show the same three views; only the extra button
        	        		// differs.
        	        		actionDialog.show(false,R.drawable.redball,null, "[ 닫 기 ]", "시간 작업", "시간대별 정보", new View[]{vid1, vid2, btn});
        	        		
        	    		}
        	    		else actionDialog.show(false,R.drawable.redball, null, "[ 닫 기 ]", "시간 작업", null, new View[]{vid1, vid2, btn});  

        			} catch (Exception ex) {ex.printStackTrace();}
            	}
            });
            
            GameView.Sprite spr;
            // Help button at 60% of the width; its tap opens showHelp.
            spr =rootSprite.createSprite(R.drawable.btn_help, percent(screenWidth, 15), percent(screenHeight, 10));
    		spr.moveTo(percent(screenWidth, 60), percent(screenHeight, 85));
			spr.setTouchListener(new AppUtils.TouchListener() 
            {
				@Override
        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
            	{
            		try 
            		{            			
            			showHelp();
                        
            		} catch (Exception ex) {ex.printStackTrace();}
            	}		     				
            });
			
			// The save button is built here so the save and load dialogs are available from the
			// start.
			showSaveButton();

			// Unit and gear sizes are fixed after the buttons exist and before any gear or unit is
			// built.
			iconWidth = percent(screenWidth, 7);
			iconHeight = percent(screenHeight, 6);
			
			// Both lists are reordered once so drawing follows layer and touch hit testing follows
			// touchLayer.
			compactLayerSprites();
			compactTouchSprites();
			
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Reads the stream into memory in 1024-byte chunks. Returns null for a null stream or when
	 * reading fails, and an empty array for an empty stream. The stream is not closed here.
	 */
	byte[] readAllBytes(InputStream in)
	{
		if(in!=null)
		{
			ByteArrayOutputStream os = null;
			try 
			{
				os = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024]; int len;
				while ((len = in.read(buffer)) >- 1) os.write(buffer, 0, len);
				
				os.flush();
				return os.toByteArray();
			} catch (Exception ex) {ex.printStackTrace();}
		}		
		return null;
	}


	/**
	 * Accepts exactly one picked file with a PRC extension, copies its bytes to fromex.prc in the
	 * data directory and loads it through loadProcess. Each rejected case shows its own message
	 * and changes nothing.
	 */
	public void importPrcFile(AppUtils.PickedFile[] files) {
		try{
			if(files==null)
				messenger.showMessage("\ucde8\uc18c: PRC \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(files.length!=1)
				messenger.showMessage("\ucde8\uc18c: 1\uac1c\uc758 PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
			else if(files[0]==null)
				messenger.showMessage("\ucde8\uc18c: PRC \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(AppUtils.checkExtension(files[0].name,"PRC")){
				// A null buffer means the read failed; an empty file still produces a zero-length
				// array and is saved.
				byte[]buf=readAllBytes(files[0].stream);
				if(buf==null)
					messenger.showMessage("\ucde8\uc18c: \ube44\uc5b4\uc788\ub294 PRC \ud30c\uc77c\uc785\ub2c8\ub2e4");
				else{
					// saveBytes returns an error text, empty on success, so loading happens only
					// after the copy was written.
					String s=AppUtils.saveBytes(true,buf,messenger.dataDir,"fromex.prc",0L);
					if(AppUtils.isEmpty(s))
						loadProcess(messenger.dataDir+"fromex.prc");
					else
						messenger.showError(s);
				}
			}else
				messenger.showMessage("\ucde8\uc18c: PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
			// Any exception is printed and also shown to the user through showError.
			messenger.showError(e,4000);
		}
	}
	/**
	 * Same checks as importPrcFile for a TSP file; the copy in fromex.tsp is read line by line and
	 * shown in the schedule editor instead of being applied.
	 */
	public void importTspFile(AppUtils.PickedFile[] files) {
		try{
			if(files==null)
				messenger.showMessage("\ucde8\uc18c: TSP \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(files.length!=1)
				messenger.showMessage("\ucde8\uc18c: 1\uac1c\uc758 TSP \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
			else if(files[0]==null)
				messenger.showMessage("\ucde8\uc18c: TSP \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(AppUtils.checkExtension(files[0].name,"TSP")){
				byte[]buf=readAllBytes(files[0].stream);
				if(buf==null)
					messenger.showMessage("\ucde8\uc18c: \ube44\uc5b4\uc788\ub294 TSP \ud30c\uc77c\uc785\ub2c8\ub2e4");
				else{
					String s=AppUtils.saveBytes(true,buf,messenger.dataDir,"fromex.tsp",0L);
					if(AppUtils.isEmpty(s)){
						// splitPath returning null stops the import with an error code.
						String ss[]=AppUtils.splitPath(messenger.dataDir+"fromex.tsp");
						if(ss==null)
							messenger.showErrorCode(9372);
						else{
							// splitPath gives {folder, name} of the saved copy.
							FileStore fs=new FileStore(ss[0],ss[1]);
							// A file with no readable lines shows a message and leaves the editor
							// as it is.
							AppUtils.TextLabel rows=fs.readLines();
							if(rows==null)
								messenger.showMessage("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
							else{
								// Row 0 is the add-item entry, so real rows start at index 1,
								// matching what applyTimeTable and the save path expect.
								rows.insertItem(0,"<\ud56d\ubaa9 \ucd94\uac00>");
								ss=rows.getItems();
								// The previous scheduleFileList is released and cleared before the new
								// entries are shown, so it is released only once.
								if(scheduleFileList!=null){
									scheduleFileList.release();
									scheduleFileList=null;
								}
								// The picked file's name becomes the schedule name recorded with
								// the next result.
								savedFileName=files[0].name;
								refreshEntries(ss,null);
							}
						}
					}else
						messenger.showError(s);
				}
			}else
				messenger.showMessage("\ucde8\uc18c: TSP \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
			messenger.showError(e,4000);
		}
	}
	/** Parses a stop-time schedule; when keepEntries is set and entries exist, they are kept. */
	void loadSchedule(String format,boolean keepEntries){
		// Validates the text as a time, shows it on countTimeButton's label and stores it as
		// stopTime. Existing entries are dropped unless keepEntries is set; the branch below
		// forces keepEntries to false when there are none, so only the short success message is
		// shown then.
		try{
			// An empty text stops here, leaving stopTime unchanged.
			if(AppUtils.isEmpty(format)){
				messenger.showMessage("\uc2e4\ud328: \uc544\ubb34\uac83\ub3c4 \uc785\ub825\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4");
				return;
			}
			// validate returns null on success or an error text; commit then fixes value, so
			// stopTime is read only after commit.
			AppUtils.TimeFormatter formatter=new AppUtils.TimeFormatter();
			String s=formatter.validate(format);
			if(s!=null){
				messenger.showError(s);
				return;
			}
			GameView.Sprite b=countTimeButton;
			// Each successful parse advances countTimeButton's frame by one.
			if(b!=null&&b.frames!=null)
				b.frames.advance(1);
			showStatusText(formatter.format());
			formatter.commit();
			stopTime=formatter.value;
			if(entries!=null){
				if(!keepEntries){
					for(int i=0;i<entries.length;i++)
						entries[i]=null;
					entries=null;
				}
			}else
				keepEntries=false;
			if(keepEntries)
				messenger.showLong("\uc131\uacf5: \uc791\uc5c5 \uc911\ub2e8 \uc2dc\uac04\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4\n\uc2dc\uac04\ub300\ubcc4 \uc14b\ud305\uc774 \uc720\uc9c0\ub429\ub2c8\ub2e4");
			else
				messenger.showMessage("\uc131\uacf5: \uc791\uc5c5 \uc911\ub2e8 \uc2dc\uac04\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Besides storing the count, this clears boardText, savedFileName and any schedule, so
	 * choosing a unit count always returns to count mode.
	 */
	void setUnitCount(int uc){
		try{
			unitCount=uc;
			if(countTimeButton.label==null){
				countTimeButton.setStroke(4.0f,Color.BLUE);
				countTimeButton.label=new AppUtils.TextLabel(unitCount+"\uac1c");
				layoutItem(countTimeButton);
			}else{
				countTimeButton.label.clear();
				countTimeButton.label.setLine(0,unitCount+"\uac1c");
			}
			boardText = null;
			savedFileName=null;
			if(entries!=null){
				for(int i=0;i<entries.length;i++)
					entries[i]=null;
				entries=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/** Places the label target just above the sprite */
	void layoutItem(GameView.Sprite b){
		// The target is placed two margins above the sprite: y 500 with margin 10 gives targetY
		// 480. Sprites without frames are left alone.
		try{
			if(b==null||b.frames==null)
				return;
			b.targetX=b.getX();
			b.targetY = b.getY() - (int) (b.getMargin() * 2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shows s as the first label line of countTimeButton; an empty or null s falls back to a fixed
	 * default text.
	 */
	void showStatusText(String s){
		try{
			if(AppUtils.isEmpty(s))
				s="\uc2dc\uac04\ub300\ubcc4";
			if(countTimeButton.label==null){
				countTimeButton.setStroke(4.0f,Color.BLUE);
				countTimeButton.label=new AppUtils.TextLabel(s);
				layoutItem(countTimeButton);
			}else
				countTimeButton.label.setLine(0,s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/** Reuses a free pooled sprite, or creates a new one and adds it to the pool */
	GameView.Sprite obtainItem(){
		// A pooled sprite is reused first; otherwise a new one is built from the unit bitmap as a
		// child of countTimeButton. Returns null when neither is possible, such as a missing
		// countTimeButton.
		GameView.Sprite item=null;
		try{
			// acquire marks the returned sprite as shown, so the loop cannot hand it out twice.
			if(entryPool!=null)
				item=entryPool.acquire();
			if(item!=null)
				return item;
		}catch(Exception e){
			e.printStackTrace();
			return item;
		}
		try{
			Bitmap bitmap=null;
			if(bitmapLoader!=null)
				bitmap=bitmapLoader.loadBitmap(R.drawable.redball,iconWidth,iconHeight);
			if(countTimeButton!=null)
				item=countTimeButton.createSprite(bitmap,iconWidth,iconHeight,1);
		}catch(Exception e){
			e.printStackTrace();
			return item;
		}
		try{
			// A newly created sprite joins the pool so it can be handed out again once it is
			// marked hidden.
			if(entryPool!=null)
				entryPool.add(item);
		}catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}
	/**
	 * Starts one unit: a sprite is taken from the pool, parked at (0, 0) and moved to lane 0 over
	 * entryMoveTime. On arrival it joins lane 0's queue, and scoreDisplays[0] shows the new
	 * processedTotal.
	 */
	void sendUnit(){
		try{
			GameView.Sprite item=obtainItem();
			item.moveTo(0,0);
			// Sprites from the pool may keep an old motion, so one is created only when missing.
			if(item.motion==null){
				item.motion=new ItemMotion();
				item.motion.onArrive=new AppUtils.Action();
			}
			// The listener is replaced on every send, so a reused motion does not keep the
			// forwarding listener set when the unit left a gear.
			item.motion.onArrive.listener=new AppUtils.TouchListener(){
				@Override
				public void onTouchEvent(AppUtils.ArgList<Object> ar)
				{
					try{
						// Slot 1 holds the arriving sprite; ItemMotion writes it just before
						// running onArrive.
						GameView.Sprite item=(GameView.Sprite)ar.get(1);
						lanes[0].addSprite(item);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			item.hidden=false;
			// lanes[0] must have a sprite by now, since its position is the target of the move.
			item.motion.moveTo(item,lanes[0].sprite.getX(),lanes[0].sprite.getY(),entryMoveTime);
			// The count is shown with five digits in cell 0 onward, so 123 shows as 00123.
			scoreDisplays[0].setNumber(++processedTotal,5,0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts the simulation thread. Each pass stops the run when stopTime has passed, sends units
	 * into lane 0, then for each lane moves finished units forward and loads idle gears from the
	 * queue. The loop ends when running is false or finishSimulation is called.
	 */
	void startLoop() {
		try {
			loopThread = new Thread() {
				@Override
				public void run() {
					while (running) {
						try {
							// stopTime is already divided by speedMultiplier here, so a 60000 ms
							// limit at speed 2 ends the run after 30000 ms.
							if(stopTime > 0) {
								if(System.currentTimeMillis() - startTime >= stopTime) {
									finishSimulation();
									break;
								}
							}
							
							// Null lanes are skipped, so at most the three slots of lanes are
							// visited on each pass.
							for(int i=0;i < lanes.length;++i) {
								if(lanes[i] == null) continue;
								
								if(i == 0) {
									// With a schedule, lane 0 sends by phase; without one it sends
									// up to unitCount units.
									if(entries != null) {

										if(!finished && entries[phaseIndex] != null) {
											// elapsed holds the current clock time, not a
											// duration.
											long elapsed = System.currentTimeMillis();
											// A phase sends one unit each time sendInterval has
											// passed since the last send or phase change. With
											// sendInterval 500, units start at about 500 ms
											// intervals.
											if(elapsed - entries[phaseIndex].lastSendTime >= entries[phaseIndex].sendInterval) {
												entries[phaseIndex].lastSendTime = elapsed;
												sendUnit();

												entries[phaseIndex].sentCount++;
												// After unitTotal sends the next phase starts. Moving
												// past the last phase sets finished, and the
												// !finished guard above then stops
												// entries[phaseIndex] from being read at
												// entries.length.
												if(entries[phaseIndex].unitTotal <= entries[phaseIndex].sentCount) {
													++phaseIndex;
													if(phaseIndex >= entries.length) finished = true;
													else {
														// The next phase starts timing from now, so its
														// first unit waits one full sendInterval.
														entries[phaseIndex].lastSendTime = elapsed;

														if(entries[phaseIndex].workTimes != null) {
															for(int k=0;k < entries[phaseIndex].workTimes.length;++k) {
																if(entries[phaseIndex].workTimes[k] > 0) {
																	// Work times are divided by speedMultiplier. For
																	// example, 1200 with a multiplier of 3 gives a
																	// workTime of 400. Each index k with a positive
																	// time must name an existing lane.
																	if(speedMultiplier > 1)
																		lanes[k].workTime = entries[phaseIndex].workTimes[k] / speedMultiplier;
																	else lanes[k].workTime = entries[phaseIndex].workTimes[k];
																	if(!workTimesApplied) workTimesApplied = true;
																}
															}
														}
														else if(workTimesApplied) {
															for(int k=0;k < laneCount;++k) {
																if(speedMultiplier > 1) lanes[k].workTime = lanes[k].baseWorkTime / speedMultiplier;
																else lanes[k].workTime = lanes[k].baseWorkTime;
															}
														}

														// Update Panel
														String[] texts = entries[phaseIndex].formatStats();
														if(texts != null) {
															if(countTimeButton.label == null) {
																countTimeButton.setStroke(3.0F, Color.BLUE);
																countTimeButton.label = new TextLabel();
																for(int j = 0;j < texts.length;++j) {
																	if(texts[j] != null) countTimeButton.label.setLine(j, texts[j]);
																}

																layoutItem(countTimeButton);
															}
															else {
																for(int j = 0;j < texts.length;++j) {
																	if(texts[j] != null) countTimeButton.label.setLine(j, texts[j]);
																}
															}

														}
													}
												}
											}
										}
									}
									else if(processedTotal < unitCount
											&& lanes[0].pendingCount <= 0 // 바로이동시 제한
											&& lanes[0].hasQueueRoom()
											&& lanes[0].hasCapacity()) {
										// count is raised before sending, so it reserves the place
										// the unit will take in lane 0.
										++lanes[0].count;
										sendUnit();
									}
								}

								// Gears are checked in index order, so lower gears are loaded
								// first.
								if(lanes[i].gears != null) {
									for(int j=0;j < lanes[i].gears.length;++j){
										// A working gear is waiting for its timer and is left
										// alone.
										if(lanes[i].gears[j].working) continue;
	
										if(lanes[i].gears[j].done) {
											// The lock is this loop thread object, so it
											// serializes the loop's own steps.
											synchronized(this){
												// 마지막에서는 수행안함, 이동 대상정보가 없는 경우
												if(lanes[i].slot != laneCount - 1 && lanes[i].gears[j].unit != null
														&& lanes[i + 1].pendingCount <= 0 // 바로이동시 제한
														&& lanes[i + 1].hasCapacity()){
													// The next lane's count is raised before the move,
													// so its capacity check sees the unit already on the
													// way.
													++lanes[i + 1].count; // 다음 라인으로 증가
													final Sprite targetItem = lanes[i].gears[j].unit;
													if(targetItem.motion == null){
														targetItem.motion = new ItemMotion();
														targetItem.motion.onArrive = new Action();
													}
													if(targetItem.motion.onArrive.args == null)
														targetItem.motion.onArrive.args = new ArgList<Object>();
													
													// Slot 0 carries this lane's index; on arrival
													// forwardOrScore on lane i hands the sprite to lane
													// i + 1.
													targetItem.motion.onArrive.args.put(0, i);
													targetItem.motion.onArrive.listener = new TouchListener() {
														@Override
														public void onTouchEvent(ArgList<Object> args) {
															synchronized(this){
																try{
																	int responseLane = (Integer) args.get(0);
																	Sprite sr = (Sprite) args.get(1);
																	lanes[responseLane].forwardOrScore(responseLane, sr);
																}
																catch(Exception e){
																	e.printStackTrace();
																}
															}
														}
													};

													// The trip to the next lane takes that lane's
													// entryTime, already divided by speedMultiplier.
													targetItem.motion.moveTo(targetItem, lanes[i + 1].sprite.getX(), lanes[i + 1].sprite.getY(), lanes[i + 1].entryTime);
	
													// Clearing unit and done frees this gear, so a
													// later pass takes the branch below and loads it
													// from the queue.
													lanes[i].gears[j].unit = null; // reset
													lanes[i].gears[j].working = false;
													lanes[i].gears[j].done = false;
												}
											}
										}
										else if(lanes[i].gears[j].unit == null && lanes[i].queue != null) {
											synchronized(this){
												int readyCount = lanes[i].queue.size();
												
												if(readyCount > 0) {
													// The unit jumps onto the gear's position, and
													// startWork schedules its work timer.
													Sprite queueItem = lanes[i].queue.poll();
													if(queueItem != null) {
														queueItem.moveTo(lanes[i].gears[j].sprite.getX(), lanes[i].gears[j].sprite.getY());
														lanes[i].gears[j].startWork(queueItem);
														// Working gears are skipped at the top of the loop,
														// so this gear stays held until working is cleared.
														lanes[i].gears[j].working = true;
														lanes[i].gears[j].done = false;

														// normalFlow records that the queue slot freed by
														// poll was refilled from pendingCount.
														boolean normalFlow = false;

														// Each sprite taken from the queue is replaced from
														// pendingCount where possible. A sprite the queue
														// refuses is marked hidden and does not reduce
														// pendingCount.
														if(lanes[i].pendingCount > 0) {
															Sprite newItem = obtainItem();
															if(newItem != null) {
																if(lanes[i].queue.offer(newItem)) {
																	--lanes[i].pendingCount;
																	newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
																	normalFlow = true;
																} else newItem.hidden = true;
															}
														}

														// Without a refill the lane has one unit fewer in
														// its reserved count; with a refill the count stays,
														// since the refilled unit takes the place. count
														// never goes below 0 here.
														if(!normalFlow && lanes[i].count > 0) --lanes[i].count;
													}
													else if(lanes[i].pendingCount > 0) {
														Sprite newItem = obtainItem();
														if(newItem != null) {
															if(lanes[i].queue.offer(newItem)) {
																--lanes[i].pendingCount;
																newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
															}
															else newItem.hidden = true;
														}
													}
												}
												else if(lanes[i].pendingCount > 0) {
													Sprite newItem = obtainItem();
													if(newItem != null) {
														if(lanes[i].queue.offer(newItem)) {
															--lanes[i].pendingCount;
															newItem.moveTo(lanes[i].sprite.getX(), lanes[i].sprite.getY());
														}
														else newItem.hidden = true;
													}
												}
											}
										}
									}

									// This counts one pass over a lane's gears, not one frame.
									++passCount;
								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
							errorTrace = AppUtils.getExceptionTraceString(e);
						}
					}
				}
			};
			loopThread.start();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Prepares and starts a run. With no lanes it refuses; while a run is active it asks first,
     * releases clockTimer and calls itself again, so the second call finds clockTimer null and
     * proceeds.
     */
    void restartSimulation() {
        try {
            if (lanes == null) {
                messenger.showMessage("실패: 기어 및 작업 공정을 만들고 다시 시도해 주세요");
                return;
            }else if(clockTimer!=null){
                // 실행 중이면 확인 후 타이머를 해제하고 다시 시작
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.positiveAction = new DialogAction();
                confirmDialog.positiveAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            if(clockTimer!=null){
                                clockTimer.release();
                                clockTimer=null;
                            }
                            restartSimulation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                confirmDialog.show(false, 0, " ",  "재시작 하시겠습니까?",  "재시작", "취 소");
                return;
            }

            // Counters shown on the displays and used by the exit checks start from zero on every
            // run.
            processedTotal = 0;
            completedCount = 0;
            passCount = 0;
            exitCount = 0;
            // On a later restart the existing sprites are kept. Each one is moved to 0,0 and
            // marked hidden so acquire can hand it out again, and a move left from a stopped run
            // is cancelled so it delivers nothing to this one.
            if (entryPool != null) {
                entryPool.rewind();
                while (true) {
                    GameView.Sprite s = entryPool.next();
                    if (s == null) {
                        break;
                    } else {
                        s.moveTo(0, 0);
                        s.hidden = true;
                        if (s.motion != null) s.motion.cancel();
                        s.motion = null;
                    }
                }
            } else {
                // The pool is sized by poolSize. A capacity below 1 leaves items null, so
                // acquire then always returns null.
                entryPool = new SpritePool<>(poolSize);
            }

            // A fresh clock so the elapsed display starts at zero.
            clock = new AppUtils.TimeFormatter();
            // The three displays are built once, stacked right of playButton at vertical offsets
            // of 0, 3 and 6. Later restarts only zero them.
            if (scoreDisplays == null) {
                scoreDisplays = new ScoreDisplay[3];
                scoreDisplays[0] = new ScoreDisplay(5, rootSprite,
                        percent(screenWidth, 2), percent(screenHeight, 2),
                        Color.BLUE, layerSprites);
                // playButton must exist here, since the displays are placed to the right of its
                // frame.
                scoreDisplays[0].layout(playButton.frames.getRight() + percent(screenWidth, 1), playButton.getY());
                scoreDisplays[0].addToOutput();
                scoreDisplays[1] = new ScoreDisplay(5, rootSprite,
                        percent(screenWidth, 2),
                        percent(screenHeight, 2),
                        Color.BLUE, layerSprites);
                scoreDisplays[1].layout(playButton.frames.getRight() + percent(screenWidth, 1), playButton.getY() + percent(screenHeight, 3));
                scoreDisplays[1].addToOutput();

                scoreDisplays[2] = new ScoreDisplay(6, rootSprite,
                        percent(screenWidth, 2),
                        percent(screenHeight, 2),
                        Color.BLUE, layerSprites);

                scoreDisplays[2].layout(playButton.frames.getRight() + percent(screenWidth, 1), playButton.getY() + percent(screenHeight, 6));
                scoreDisplays[2].addToOutput();
            }else {
                scoreDisplays[0].setNumber(0, 5, 0);
                scoreDisplays[1].setNumber(0, 5, 0);
                scoreDisplays[2].setNumber(0, 6, 0);
            }
            // With speedMultiplier 4, an entryMoveTime of 8000 becomes 2000. The stored fields are divided
            // in place, unlike the lane values below, which are derived from each lane's own
            // baseWorkTime and baseEntryTime.
            if (speedMultiplier > 1) {
                entryMoveTime /= speedMultiplier;
                exitMoveTime /= speedMultiplier;
            }

            // A lane without gears stops the restart with a message; lanes before it have already
            // been reset by then.
            for (int i = 0; i < lanes.length; i++) {
                if (lanes[i] != null) {

                    if (lanes[i].gears == null) {
                        messenger.showMessage("실패: 기어가 존재하지 않는 공정이 있습니다.\n기어를 만들고 다시 시도해 주세요.");
                        return;
                    }
                    if (lanes[i].sprite.label != null) {
                        lanes[i].sprite.label.clear();
                    }
                    lanes[i].count = 0;
                    // Lane times come from the values as set each run, so repeated runs do not
                    // divide them again. Example: baseWorkTime 3000 at speed 3 gives workTime
                    // 1000.
                    lanes[i].workTime = lanes[i].baseWorkTime / speedMultiplier;
                    lanes[i].entryTime = lanes[i].baseEntryTime / speedMultiplier;
                    // Units a stopped run left waiting or in work are dropped.
                    if (lanes[i].queue != null) lanes[i].queue.clear();
                    for (int x = 0; x < lanes[i].gears.length; x++) {
                        lanes[i].gears[x].unit = null;
                        Note gear = lanes[i].gears[x];
                        lanes[i].gears[x].done = false;
                        gear.working = false;
                        // Pending work and tick timers are released, so an old timer cannot fire
                        // onDone into the new run.
                        if (gear.workTimer != null) gear.workTimer.release();
                        if (gear.ticker != null) gear.ticker.release();
                    }
                    lanes[i].pendingCount = 0;
                    if (lanes[i].sprite.label != null) {
                        lanes[i].sprite.label.clear();
                    }
                }
            }

            // A one-second task updates clock and shows the elapsed value on scoreDisplays[2]. A
            // non-null clockTimer is also what the dialogs check to refuse changes during a run.
            clockTimer = new AppUtils.PendingTask();
            AppUtils.Action action = new AppUtils.Action();
            action.listener = new AppUtils.TouchListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> list) {
                    try {
                        if (clock != null) {
                            clock.update();
                            int elapsed = (int) clock.getElapsed();
                            if (scoreDisplays != null && scoreDisplays[2] != null) {
                                scoreDisplays[2].setNumber(elapsed, 6, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            clockTimer.start(1000L, action);

            // Frame 1 of the play button marks a run in progress; finishSimulation and
            // stopSimulation set frame 0.
            playButton.frames.setFrame(1);
            // stopTime is divided in place, and finishSimulation multiplies it back.
            if (stopTime > 0 && speedMultiplier > 1) {
                stopTime /= speedMultiplier;
            }
            // With a schedule and no stop time, the label is cleared before the first phase writes
            // its stats.
            if (stopTime <= 0 && entries != null) {
                countTimeButton.label.clear();
            }
            finished = false;
            running = true;
            // startTime is taken before the records loop because record 0 is backdated from it.
            // For example, startTime 10000 and sendInterval 3000 give lastSendTime 7000, so the run
            // continues from the recorded progress.
            startTime = System.currentTimeMillis();
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i] != null) {
                        // reset recomputes sendInterval from runTime before both are scaled.
                        // Example: runTime 60000 and unitTotal 20 give 3000; at speed 2 runTime
                        // becomes 30000 and sendInterval 1500.
                        entries[i].reset();
                        if (speedMultiplier > 1) {
                            entries[i].runTime /= speedMultiplier;
                            entries[i].sendInterval /= speedMultiplier;
                        }
                        if (i == 0) {
                            entries[i].lastSendTime = startTime - entries[i].sendInterval;
                            if (entries[0].workTimes != null) {
                                for (int j = 0; j < entries[0].workTimes.length; j++) {
                                    // Only positive entries override a lane's workTime and set
                                    // workTimesApplied. Index j is used on lanes directly, so workTimes
                                    // must not be longer than lanes.
                                    if (entries[0].workTimes[j] > 0L) {
                                        if (speedMultiplier > 1) {
                                            lanes[j].workTime = entries[0].workTimes[j] / speedMultiplier;
                                        } else {
                                            lanes[j].workTime = entries[0].workTimes[j];
                                        }
                                        workTimesApplied = true;
                                    }
                                }
                                // The first phase's stats are shown before the loop starts; the
                                // loop updates them on each phase change.
                                String[] labels = entries[0].formatStats();
                                if (labels != null){
                                    if(countTimeButton.label==null){
                                        countTimeButton.setStroke(3.0F, Color.BLUE);
                                        countTimeButton.label = new AppUtils.TextLabel();
                                        for (int j = 0; j < labels.length; j++) {
                                            if (labels[j] != null)
                                                countTimeButton.label.setLine(j,labels[j]);
                                        }
                                        layoutItem(countTimeButton);
                                    }else{
                                        countTimeButton.setStrokeWidth(3);
                                        for (int j = 0; j < labels.length; j++) {
                                            if (labels[j] != null)
                                                countTimeButton.label.setLine(j,labels[j]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Phase 0 is the starting phase only when a schedule exists.
                phaseIndex = 0;
            }
            // The loop thread is started last, after every counter and lane is ready.
            startLoop();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a number keyboard that also allows a sign and decimal point; a null field is ignored.
     */
    void makeNumberField(EditText editText) {
        if (editText != null) {
            try {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 공정 정보 창을 띄우고, 기어가 없는 공정이면 기어 추가 창을 띄우기
    public void showProcessDialog(Lane lane) {
        // For a lane with gears, shows its settings with choices to add a process, change settings
        // or change gears. For a lane without gears, shows the gear setup dialog: gear count, work
        // time and waiting capacity.
        try {
            if (lane.gears != null) {
                ConfirmDialog confirm = new ConfirmDialog(context);
                confirm.positiveAction = new DialogAction();

                // 공정 추가 버튼 클릭시 이동 시간 입력창 띄우기
                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            ActionDialog actionDialog = new ActionDialog(context);
                            View[] layouts = new View[2];

                            // 이동 시간 입력 안내
                            String infoView = "작업 단위 이동 시간 입력 후\n[공정 추가] 메뉴 선택\n\n"
                                    + "* 작업 단위의 이동 시간:\n"
                                    + "이전 공정에서 현재 추가할 공정까지 작업 단위가 이동하는데 소요되는 시간 입력\n"
                                    + "(시간,분,초,밀리초 단위 기입,단위 혼합 사용 가능)\n\n"
                                    + "아무것도 입력하지 않을 시 기본값 1초로 설정됩니다";
                            layouts[0] = viewFactory.createTextView(infoView);

                            // 이동 시간 입력 칸
                            EditText gearEdit = viewFactory.createEditText(" [ 이동 시간 입력 칸 ]");
                            layouts[1] = gearEdit;
                            actionDialog.action = new AppUtils.Action();

                            // 공정 추가 버튼에 클릭액션 추가하기
                            actionDialog.action.listener = new AppUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        String timeValue = (String) args.get(0);

                                        // 아무것도 안 입력했을 때, 기본값 설정
                                        if (AppUtils.isEmpty(timeValue)) {
                                            timeValue = "1초";
                                        }

                                        // 입력한 시간 값을 단위별로 체크
                                        AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                        String parseResult = timeFormatter.validate(timeValue);

                                        // 에러 발생시 에러 메시지 보여주기
                                        if (parseResult != null) {
                                            messenger.showError(parseResult);
                                            return;
                                        }

                                        // 에러 없이 결과를 문자열로 출력
                                        String timeString = timeFormatter.format();
                                        ConfirmDialog confirm = new ConfirmDialog(context);
                                        confirm.positiveAction = new DialogAction();

                                        // 설정 확인창에서 공정 추가 선택시
                                        confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                            @Override
                                            public void onEvent() {
                                                try {
                                                    // 비어있는 라인을 검사
                                                    int emptyLaneIndex = -1;
                                                    // The first empty slot gets a new lane; if all three
                                                    // are filled the process cannot be added.
                                                    for (int i = 0; i < lanes.length; i++) {
                                                        if (lanes[i] == null) {
                                                            lanes[i] = new Lane();
                                                            emptyLaneIndex = i;
                                                            break;
                                                        }
                                                    }

                                                    // 비어있는 라인이 없다면 실행 중지
                                                    if (emptyLaneIndex == -1) {
                                                        messenger.showMessage("실패: 더 이상 공정을 추가할 수 없습니다");
                                                        return;
                                                    }

                                                    // 이동할 시간을 업데이트 하기
                                                    timeFormatter.commit();
                                                    // The empty-input default was applied before
                                                    // validation, so a blank entry stores the default
                                                    // time.
                                                    lanes[emptyLaneIndex].entryTime = lanes[emptyLaneIndex].baseEntryTime = timeFormatter.value;

                                                    // The new lane is placed 30% of the screen width
                                                    // right of the lane before it, at the same height.
                                                    int prevX = lanes[emptyLaneIndex - 1].sprite.getX();
                                                    int prevY = lanes[emptyLaneIndex - 1].sprite.getY();

                                                    // 이전 공정의 오른쪽에 배치
                                                    int percentValue = prevX + percent(screenWidth, 30);
                                                    // slot holds the lane slot index. Dialogs show slot + 1
                                                    // as the process number, so slot 2 is titled as
                                                    // process 3.
                                                    lanes[emptyLaneIndex].slot = emptyLaneIndex;
                                                    // New process sprites copy lane 0's size.
                                                    lanes[emptyLaneIndex].sprite =
                                                            rootSprite.createSprite(R.drawable.process, lanes[0].sprite.getWidth(), lanes[0].sprite.getHeight());
                                                    lanes[emptyLaneIndex].sprite.moveTo(percentValue, prevY);

                                                    // 새 공정을 누르면 공정 정보 창 띄우기
                                                    lanes[emptyLaneIndex].sprite.action = new AppUtils.Action();
                                                    lanes[emptyLaneIndex].sprite.action.args = new AppUtils.ArgList<>();
                                                    // The slot index in argument 0 lets the tap handler
                                                    // find this lane later; its first tap opens the gear
                                                    // setup because the lane has no gears yet.
                                                    lanes[emptyLaneIndex].sprite.action.args.put(0, emptyLaneIndex);
                                                    lanes[emptyLaneIndex].sprite.action.listener = new AppUtils.TouchListener() {
                                                        @Override
                                                        public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                            try {
                                                                int targetIndex = (Integer) args.get(0);
                                                                showProcessDialog(lanes[targetIndex]);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    touchSprites.add(lanes[emptyLaneIndex].sprite);
                                                    // laneCount grows only after the lane and its sprite
                                                    // exist.
                                                    laneCount++;
                                                    messenger.showMessage("성공: 공정을 추가하였습니다");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        // 설정 확인창 출력
                                        confirm.show(true, 0,
                                                "설정값 확인", "* 이동 시간:\n\n" + timeString,
                                                "공정 추가", "취 소");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            actionDialog.show(true, R.drawable.process, null, "[공정 추가]", "[ 취 소 ]"
                                    , null, layouts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 기어 변경 버튼 클릭시 기어 삭제/기어 수 변경 선택창 띄우기
                confirm.neutralAction = new DialogAction();
                confirm.neutralAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        ConfirmDialog confirm = new ConfirmDialog(context);
                        confirm.positiveAction = new DialogAction();

                        // 기어 삭제 버튼 클릭시 삭제 확인창 띄우기
                        confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    ConfirmDialog confirm = new ConfirmDialog(context);
                                    confirm.positiveAction = new DialogAction();

                                    // 기어 삭제 확인
                                    confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // 작업 진행 중에는 기어를 삭제할 수 없음
                                                if (clockTimer != null) {
                                                    messenger.showMessage("실패: 작업 진행 중일 때 기어를 제거할 수 없습니다");
                                                } else {
                                                    // The old gear count is read from the gears before
                                                    // releaseGears() is called, so poolSize stays
                                                    // in step.
                                                    if (lane.gears != null) {
                                                        // Removing gears subtracts only the gear count; the
                                                        // lane's capacity stays in poolSize.
                                                        poolSize -= lane.gears.length;
                                                    }

                                                    // 기어 제거
                                                    lane.releaseGears();
                                                    messenger.showMessage("성공: 기어를 제거하였습니다");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // 기어 삭제 최종 확인
                                    confirm.show(false, 0,
                                            "기어 삭제 최종 확인",
                                            (lane.slot + 1)
                                                    + "번째 프로세스의 기어를 정말로 삭제하시겠습니까?",
                                            "삭 제", "취 소");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // 기어 수 변경 버튼 클릭시 기어 수 변경 모달창 띄우기
                        confirm.negativeAction = new DialogAction();
                        confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 작업 진행 중이 아닐 때에만 기어 수정 가능
                                    if (clockTimer != null) {
                                        messenger.showMessage("실패: 작업 진행 중일 때는 기어를 변경할 수 없습니다");
                                        return;
                                    }

                                    // 기어 수 변경창 생성
                                    AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                    saveDialog.finishListener = new AppUtils.FinishListener() {
                                        @Override
                                        public void onFinish(AppUtils.ArgList<Object> args) {
                                            try {
                                                // 허용 범위를 벗어나는 기어 설정 방지
                                                String noteString = (String) args.get(0);
                                                noteString = AppUtils.trim(noteString);
                                                int noteCount = AppUtils.parseInt(noteString);
                                                // Accepted gear counts are 1 through 32; anything
                                                // else shows a message and changes nothing.
                                                if (noteCount <= 0) {
                                                    messenger.showMessage("실패: 0개 이하는 만들 수 없습니다");
                                                } else if (noteCount > 32) {
                                                    messenger.showMessage("실패: 기어의 최대 개수는 32개입니다");
                                                } else {
                                                    // 기어 수 변경
                                                    if (lane.gears != null) {
                                                        poolSize -= lane.gears.length;
                                                    }
                                                    lane.releaseGears();
                                                    // The new count is added after the old one was
                                                    // subtracted, so a change from 4 to 6 raises
                                                    // poolSize by 2.
                                                    poolSize += noteCount;
                                                    // gearCount is set to the new count before
                                                    // buildGears reads the lane.
                                                    lane.gearCount = noteCount;
                                                    buildGears(lane);

                                                    messenger.showMessage("성공: 기어 개수를 변경하였습니다");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    saveDialog.show(false, " ",
                                            "새로 설정할 기어 개수를 입력해 주세요",
                                            "저 장", "취 소");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        confirm.show(false, " ", " ",
                                "기어 삭제", "기어 수 변경", "취 소");
                    }
                };

                // 설정 변경 버튼 클릭시 변경할 항목 선택창 띄우기
                confirm.negativeAction = new DialogAction();
                confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            // 작업 시연 중일 때는 수정하지 못하도록 방지
                            if (clockTimer != null) {
                                messenger.showMessage("실패: 작업 시연 중일 때는 변경할 수 없습니다");
                            } else {
                                ConfirmDialog confirm = new ConfirmDialog(context);

                                // 진입 시간 수정
                                confirm.neutralAction = new DialogAction();
                                confirm.neutralAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 현재 진입 시간을 문자열로 변환
                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                            // The editor is pre-filled with the current entry time
                                            // in normalized form.
                                            timeFormatter.setTime(lane.baseEntryTime);
                                            timeFormatter.normalize();
                                            String timeFormat = timeFormatter.format();

                                            // 진입시간 수정창 출력
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 진입시간 업데이트
                                                        String timeInput = (String) args.get(0);
                                                        if (AppUtils.isEmpty(timeInput)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                                            String parseResult = timeFormatter.validate(timeInput);
                                                            if (AppUtils.hasError(parseResult)) {
                                                                messenger.showError(parseResult);
                                                            } else {
                                                                timeFormatter.commit();
                                                                // Writes baseEntryTime and entryTime together, the same
                                                                // pair set when a lane is added.
                                                                lane.entryTime = lane.baseEntryTime = timeFormatter.value;
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };

                                            // 진입시간 수정창 보여주기
                                            saveDialog.show(true, " ", "* 현재 설정된 진입 시간:\n" + timeFormat
                                                            + "\n\n새로운 진입 시간을 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // 대기 가능 개수 수정
                                confirm.negativeAction = new DialogAction();
                                confirm.negativeAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 대기 가능 개수 수정창 보여주기
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 대기 가능 개수 업데이트
                                                        String moveNoteCount = (String) args.get(0);
                                                        moveNoteCount = AppUtils.trim(moveNoteCount);
                                                        if (AppUtils.isEmpty(moveNoteCount)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            int noteCount = AppUtils.parseInt(moveNoteCount);
                                                            if (noteCount < 1) {
                                                                messenger.showMessage("실패: 0보다 작은 수는 설정할 수 없습니다");
                                                            } else {
                                                                // 0보다 큰 양수 이면 업데이트 한다
                                                                poolSize += noteCount - lane.capacity;
                                                                lane.capacity = noteCount;
                                                                // 대기열이 작으면 새 크기로 다시 만든다
                                                                if (lane.queue != null) {
                                                                    // The queue is rebuilt only when it must grow, and
                                                                    // clearing it drops any waiting units. A smaller
                                                                    // count leaves the existing queue and its capacity
                                                                    // as they are.
                                                                    if (noteCount > lane.queue.capacity) {
                                                                        lane.queue.clear();
                                                                        lane.queue = new AppUtils.BoundedQueue<>(noteCount);
                                                                    }
                                                                }
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            saveDialog.show(true, " ", "* 현재 설정된 대기 가능 개수: " + lane.capacity
                                                    + "\n\n새롭게 설정할 개수를 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // 작업 시간 수정
                                confirm.positiveAction = new DialogAction();
                                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 현재 작업 시간을 문자열로 변환
                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                            timeFormatter.setTime(lane.workTime);
                                            timeFormatter.normalize();
                                            String timeFormat = timeFormatter.format();

                                            // 작업 시간 수정창 출력
                                            AppUtils.SaveDialog saveDialog = new AppUtils.SaveDialog(context);
                                            saveDialog.finishListener = new AppUtils.FinishListener() {
                                                @Override
                                                public void onFinish(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // 작업 시간 업데이트
                                                        String workTimeInput = (String) args.get(0);

                                                        // 아무것도 입력하지 않았을 시
                                                        if (AppUtils.isEmpty(workTimeInput)) {
                                                            messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                        } else {
                                                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                                                            String parseResult = timeFormatter.validate(workTimeInput);
                                                            if (AppUtils.hasError(parseResult)) {
                                                                messenger.showError(parseResult);
                                                            } else {
                                                                timeFormatter.commit();
                                                                // baseWorkTime and workTime are always written together.
                                                                // The info dialog shows baseWorkTime and this editor
                                                                // pre-fills from workTime.
                                                                lane.baseWorkTime = lane.workTime = timeFormatter.value;
                                                                messenger.showMessage("성공: 저장하였습니다");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            saveDialog.show(true, " ", "* 현재 설정된 작업 시간:\n" + timeFormat
                                                            + "\n\n새로운 작업 시간을 입력하고 [저장] 메뉴를 선택하세요",
                                                    "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                confirm.show(false, " ", "변경할 항목을 선택해 주세요\n\n* 진입 시간: 작업 단위가 전 단계에서 출발 후 도착하기까지 소요되는 시간\n\n* 대기 가능 개수: 작업이 풀로 돌아갈 때 대기 가능한 작업 단위의 개수(공간 개념)\n\n* 작업 시간: 하나의 작업 단위가 작업을 마무리하기까지 소요되는 시간",
                                        "작업 시간", "대기 가능 개수", "진입 시간");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 진입 시간 문자열 얻기
                AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                // The info view shows entryTime and baseWorkTime, which the edit dialogs keep equal to
                // baseEntryTime and workTime.
                timeFormatter.setTime(lane.entryTime);
                timeFormatter.normalize();
                String entryValue = timeFormatter.format();

                // 작업 시간 문자열 얻기
                timeFormatter.reset();
                timeFormatter.setTime(lane.baseWorkTime);
                timeFormatter.normalize();
                String baseCountString = timeFormatter.format();

                // 현재 공정의 정보를 보여주기
                confirm.show(false, " ",
                        "[ " + (lane.slot + 1) + "번째 공정 ]\n\n* 진입 시간: " + entryValue
                                + "\n\n* 대기 가능 개수: " + lane.capacity + "개"
                                + "\n\n* 기어 개수: " + lane.gears.length + "개" + "\n\n* 작업 시간: " + baseCountString
                        , "공정 추가", "설정 변경", "기어 변경");
            } else {
                // 기어 추가를 위한 모달창 띄우기
                ActionDialog actionDialog = new ActionDialog(context);
                // Six views: a header, the gear count field, a help text, the work time field, a
                // help text and the capacity field.
                View[] layouts = new View[6];

                // 모달창 안내 문구 설정
                String titleString = "! 아무것도 입력하지 않을 시 기본값 1개,1초,1개\n\n"
                        + "* 기어: 한 공정 내에서 1개의 작업 단위";
                layouts[0] = viewFactory.createTextView(titleString);

                // 기어 개수를 입력하는 입력창
                EditText noteCountInput = viewFactory.createEditText(" [ 옵션: 추가할 기어 개수(최대32개) ]");
                makeNumberField(noteCountInput);
                layouts[1] = noteCountInput;

                // 작업 시간 입력창
                String timeString = "* 작업 시간 입력 방법:\n숫자 입력 후 시간,분,초,밀리초 입력(예: 5초,1분30초,1시간,2.86초,720밀리초)";
                layouts[2] = viewFactory.createTextView(timeString);
                EditText timeInput = viewFactory.createEditText(" [ 옵션: 작업 시간 ]");
                layouts[3] = timeInput;

                // 대기 가능 개수 입력창
                String holdString = "* 대기 가능 개수:\n모든 기어가 작동 중일 때 대기 가능한 작업 단위의 개수(작업 단위를 대기시킬 수 있는 공간의 크기 정도)";
                layouts[4] = viewFactory.createTextView(holdString);
                EditText holdInput = viewFactory.createEditText(" [ 옵션: 대기 가능 개수 ]");
                makeNumberField(holdInput);
                layouts[5] = holdInput;

                // 대화창의 버튼 누름시 동작할 액션 설정
                actionDialog.action = new AppUtils.Action();
                actionDialog.action.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            // The code uses argument 0 as the gear count, argument 1 as the work
                            // time and argument 2 as the waiting capacity, whatever the local
                            // names say.
                            String timeInput = (String) args.get(0);
                            String baseInput = (String) args.get(1);
                            String noteInput = (String) args.get(2);

                            timeInput = AppUtils.trim(timeInput);
                            noteInput = AppUtils.trim(noteInput);

                            // 입력값이 없으면 기본값 사용
                            if (AppUtils.isEmpty(timeInput)) {
                                // Blank fields fall back to one gear, one second of work time and
                                // one waiting place.
                                timeInput = "1";
                            }
                            if (AppUtils.isEmpty(baseInput)) {
                                baseInput = "1초";
                            }
                            if (AppUtils.isEmpty(noteInput)) {
                                noteInput = "1";
                            }
                            AppUtils.TimeFormatter timeFormatter = new AppUtils.TimeFormatter();
                            String parseResult = timeFormatter.validate(baseInput);
                            if (AppUtils.hasError(parseResult)) {
                                messenger.showError(parseResult);
                            } else {
                                // The gear count is clamped to 1..32: 0 becomes 1, and 40 becomes
                                // 32 with a message.
                                int noteInputValue = AppUtils.parseInt(timeInput);
                                if (noteInputValue < 1) {
                                    noteInputValue = 1;
                                }
                                if (noteInputValue > 32) {
                                    messenger.showMessage("기어의 최대 개수가 초과하여 최대 개수인 32개만 설정하였습니다");
                                    noteInputValue = 32;
                                }
                                // Capacity below 1 is raised to 1.
                                int noteNested = AppUtils.parseInt(noteInput);
                                if (noteNested < 1) {
                                    noteNested = 1;
                                }
                                String timeValue = timeFormatter.format();
                                ConfirmDialog confirm = new ConfirmDialog(context);
                                confirm.positiveAction = new DialogAction();

                                // 참조를 위해 final 붙이기
                                final int finalNoteInputValue = noteInputValue;
                                final int finalNoteNested = noteNested;
                                confirm.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            // 설정 변수들 설정
                                            lane.gearCount = finalNoteInputValue;
                                            // commit() runs only after the user confirms, so
                                            // cancelling leaves baseWorkTime and workTime untouched.
                                            timeFormatter.commit();
                                            lane.baseWorkTime = lane.workTime = timeFormatter.value;
                                            lane.capacity = finalNoteNested;
                                            // An existing queue takes the new capacity in place,
                                            // without rebuilding.
                                            if (lane.queue != null) {
                                                lane.queue.capacity = finalNoteNested;
                                            }
                                            // Both the waiting capacity and the gear count add
                                            // places to the unit pool.
                                            poolSize += finalNoteNested;
                                            poolSize += finalNoteInputValue;

                                            // 기어 셋팅함수
                                            buildGears(lane);
                                            // The first gear setup creates the lane array and
                                            // makes this lane lane 0, in case no array exists yet.
                                            if (lanes == null) {
                                                lanes = new Lane[3];
                                                lanes[0] = lane;
                                                laneCount = 1;
                                            }

                                            // 플레이 버튼 셋팅
                                            setupPlayButton();
                                            messenger.showMessage("기어를 만들었습니다");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                confirm.show(true, 0, " ",
                                        "* 추가할 기어 개수: " + noteInputValue
                                                + "\n* 작업 시간: " + timeValue + "\n* 대기 가능 개수: " + noteNested,
                                        "기어 추가", "취 소");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 기어 추가창 보여주기
                actionDialog.show(true, R.drawable.gear, null,
                        "[기어 추가]", "[ 취 소 ]", null, layouts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the play button once; later calls do nothing while playButton is set. countTimeButton
     * must already exist, since the button is placed 5% of the screen width past its right edge.
     */
    void setupPlayButton() {
        // The same button stops a running simulation or, when idle, leads through the ad wait to
        // the speed dialog, which starts a run.
        try {
            if (this.playButton == null) {
                this.playButton = this.rootSprite.createSprite(R.drawable.btn_play, percent(this.screenWidth, 40), percent(this.screenHeight, 10), 2);
                this.playButton.moveTo(this.countTimeButton.frames.getRight() + percent(this.screenWidth, 5), percent(this.screenHeight, 85));
                this.playButton.setTouchListener(new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            // A run is in progress, so only stopping is offered.
                            if (clockTimer != null) {
                                // A run is in progress: offer to stop it
                                ConfirmDialog cDlg = new ConfirmDialog(context);
                                cDlg.positiveAction = new DialogAction();
                                cDlg.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            stopSimulation();
                                            messenger.showMessage("작업 공정을 중단하였습니다");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                cDlg.show(false, 0, "작업 공정 진행 중...", "작업 공정을 중단하시겠습니까?", "중 단", "닫 기");
                            } else {
                                // With ads on for a user who is not ad-free and no network, the tap
                                // is refused before any dialog opens. Otherwise the interstitial
                                // starts loading now so it has the 2-second wait below to be ready.
                                if (context.adsEnabled && !messenger.adFree) {
                                    if (!AppUtils.isNetworkAvailable(context)) {
                                        messenger.showMessage("광고 로딩 실패...인터넷 연결 후 다시 시도해 주십시오");
                                        return;
                                    } else if (!messenger.adFree && context.interstitialAd == null) {
                                        context.loadInterstitialAd();
                                    }
                                }
                                // A leftover wait dialog is released before the new one is shown.
                                if (adDialog != null) {
                                    adDialog.release();
                                }
                                adDialog = new ActionDialog(context);
                                View[] dialogParams = new View[]{viewFactory.createTextView("작업 준비 중입니다.\n잠시 기다려 주십시오...\n")};
                                adDialog.show(false, 0, "잠시 후 광고", null, null, null, dialogParams);
                                // The speed dialog opens after a 2000 ms delay, when the wait
                                // dialog is released.
                                AppUtils.DelayedAction delayedAction = new AppUtils.DelayedAction();
                                delayedAction.finishListener = new AppUtils.FinishListener() {
                                    @Override
                                    public void onFinish(AppUtils.ArgList<Object> args) {
                                        try {
                                            if (adDialog != null) {
                                                adDialog.release();
                                                adDialog = null;
                                            }
                                            // The network is checked again because it may have
                                            // dropped during the wait. Like the first check, it
                                            // skips ad-free users.
                                            if (context.adsEnabled && !messenger.adFree) {
                                                if (!AppUtils.isNetworkAvailable(context)) {
                                                    messenger.showMessage("광고 로딩 실패...인터넷 연결 후 다시 시도해 주십시오");
                                                    return;
                                                } else if (context.interstitialAd == null) {
                                                    context.loadInterstitialAd();
                                                }
                                            }
                                            ActionDialog speedDialog = new ActionDialog(context);
                                            View[] dialogParams = new View[]{viewFactory.createTextView("새로운 배속을 설정하려면 배속을 입력하고 [시작] 메뉴를 선택해 주세요.\n최소 1배속, 최대 150배속\n(배속이 빠를수록 결과값 오차 범위가 넓어집니다)\n\n* 현재 설정된 배속: " + speedMultiplier + "배속"), viewFactory.createEditText(" [ 옵션: 새로운 배속 입력 칸 ]")};
                                            speedDialog.action = new AppUtils.Action();
                                            speedDialog.action.listener = new AppUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        // The speed must be from 1 to 150; outside that the
                                                        // dialog stops without starting a run.
                                                        String value = (String) args.get(0);
                                                        if (AppUtils.isNotEmpty(value)) {
                                                            int nSpeed = AppUtils.parseInt(AppUtils.normalizeDigits(value));
                                                            if (nSpeed < 1) {
                                                                messenger.showMessage("실패: 잘못된 배속이 입력되었습니다");
                                                                return;
                                                            }
                                                            if (nSpeed > 150) {
                                                                messenger.showAlert("150배속을 초과하여 셋팅할 수 없습니다");
                                                                return;
                                                            }
                                                            // The play button label is added once, shifted 6%
                                                            // right and 1% down, and then only its text changes.
                                                            if (nSpeed != speedMultiplier) {
                                                                speedMultiplier = nSpeed;
                                                                if (playButton.label == null) {
                                                                    playButton.setStroke(3.0F, Color.WHITE);
                                                                    playButton.label = new AppUtils.TextLabel("배속");
                                                                    GameView.Sprite sprite = playButton;
                                                                    sprite.offsetX += percent(screenWidth, 6);
                                                                    sprite = playButton;
                                                                    sprite.offsetY += percent(screenHeight, 1);
                                                                }
                                                                playButton.label.setLine(0, speedMultiplier + "배속");
                                                            }
                                                        }
                                                        // An empty field keeps the current multiplier and
                                                        // still restarts.
                                                        restartSimulation();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            };
                                            speedDialog.extraAction = new AppUtils.Action();
                                            speedDialog.extraAction.listener = new AppUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                    try {
                                                        showSavedResults();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            };
                                            speedDialog.show(false, R.drawable.icon_play, null, "시 작", "취 소", "이전 작업 결과", dialogParams);
                                            // The interstitial is shown after the speed dialog
                                            // only when one was loaded.
                                            if (context.adsEnabled && !messenger.adFree && context.interstitialAd != null) {
                                                context.interstitialAd.show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                delayedAction.run(2000L);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showSavedResults() {
        // Lists the saved results from rescol.dat above the play button. Each row offers copy to
        // the clipboard or delete after a second confirmation. A missing or empty file shows a
        // message instead.
        try {
            if (this.resultList != null) {
                this.resultList.release();
                this.resultList = null;
            }
            if (AppUtils.fileExists(this.messenger.dataDir + "rescol.dat")) {
                if (this.resultFile == null) {
                    this.resultFile = new FileStore(this.messenger.dataDir, "rescol.dat");
                }
                AppUtils.TextLabel history = this.resultFile.readLines();
                if (history == null) {
                    this.messenger.showMessage("실패: 저장된 작업 결과가 없습니다");
                    return;
                }
                final String[] items2 = history.getItems();
                this.resultList = new AppUtils.ResultListView(this.context.rootLayout, this.playButton, this.screenWidth, percent(this.screenHeight, 82));
                this.resultList.action = new AppUtils.Action();
                this.resultList.action.args = new AppUtils.ArgList<>();
                // Slot 1 carries the rows; slot 0 is read as the tapped index when the listener
                // runs.
                this.resultList.action.args.put(1, items2);
                this.resultList.action.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            final int id = (Integer) args.get(0);
                            String[] items = (String[]) args.get(1);
                            ConfirmDialog cDlg = new ConfirmDialog(context);
                            // Copy the selected result to the clipboard
                            cDlg.positiveAction = new DialogAction();
                            cDlg.positiveAction.args = new AppUtils.ArgList<>();
                            cDlg.positiveAction.args.add(id);
                            cDlg.positiveAction.args.add(items);
                            cDlg.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                @Override
                                public void onEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        int id = (Integer) args.get(0);
                                        String[] items = (String[]) args.get(1);
                                        ClipboardWriter cbw = new ClipboardWriter(context);
                                        // The copy uses the same index into the row array that the
                                        // list showed.
                                        cbw.copyText(items[id]);
                                        cbw.dispose();
                                        (new ConfirmDialog(context)).show(true, "성공", "* 다른 곳에 붙여넣기하여 사용하세요\n* 복사된 문자열:\n\n" + items[id], "확 인");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            // Delete the selected result after a second confirmation
                            cDlg.neutralAction = new DialogAction();
                            cDlg.neutralAction.args = new AppUtils.ArgList<>();
                            cDlg.neutralAction.args.add(id);
                            cDlg.neutralAction.args.add(items);
                            cDlg.neutralAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                @Override
                                public void onEvent(AppUtils.ArgList<Object> args) {
                                    try {
                                        int id = (Integer) args.get(0);
                                        final String[] items = (String[]) args.get(1);
                                        ConfirmDialog cDlg = new ConfirmDialog(context);
                                        cDlg.positiveAction = new DialogAction();
                                        cDlg.positiveAction.args = new AppUtils.ArgList<>();
                                        cDlg.positiveAction.args.add(id);
                                        cDlg.positiveAction.args.add(items);
                                        cDlg.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                            @Override
                                            public void onEvent(AppUtils.ArgList<Object> args) {
                                                try {
                                                    int id = (Integer) args.get(0);
                                                    String[] items = (String[]) args.get(1);
                                                    if (resultFile == null) {
                                                        resultFile = new FileStore(messenger.dataDir, "rescol.dat");
                                                    }
                                                    // After a successful delete the list is rebuilt from
                                                    // the file, so indexes match the remaining rows.
                                                    if (resultFile.removeLine(id)) {
                                                        messenger.showMessage("성공: 삭제된 항목:\n\"" + items[id] + "\"");
                                                        showSavedResults();
                                                        return;
                                                    } else {
                                                        messenger.showError(2323, "삭제 실패");
                                                        return;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };
                                        cDlg.show(false, 0, "삭제 최종 확인", "* 선택된 항목:\n" + items[id] + "\n\n위 항목을 정말로 삭제하시겠습니까?", "삭 제", "취 소");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            cDlg.show(false, " ", "* 선택된 항목:\n\n" + items[id], "복 사", "취 소", "삭 제");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // compactTouchSprites runs after the list is shown so touch order accounts for it.
                this.resultList.show(0.0F, percent(this.screenHeight, 14), items2, true, 0);
                compactTouchSprites();
                return;
            }
            this.messenger.showMessage("실패: 저장된 작업 결과가 없습니다");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showSaveButton() {
        // The button sits 2% of the width from the right edge. With no lane that has gears it
        // offers loading; otherwise it offers to save the current lanes under a name.
        try {
            // 파일 저장 버튼 생성
            if (saveButton == null) {
                GameView.Sprite sprite = rootSprite.createSprite(R.drawable.btn_save,
                    percent(screenWidth, 20), percent(screenHeight, 10));
                this.saveButton = sprite;
                sprite.moveTo(screenWidth - sprite.getWidth() - percent(screenWidth, 2), percent(screenHeight, 85));
                saveButton.setTouchListener(new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                        try {
                            // describeLanes returns an empty text when no lane has gears, which
                            // sends this tap to the load choice.
                            String content = describeLanes();
                            if (AppUtils.isEmpty(content)) {
                                ConfirmDialog dialog = new ConfirmDialog(context);
                                dialog.positiveAction = new DialogAction();
                                dialog.positiveAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            loadFiles();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.negativeAction = new DialogAction();
                                dialog.negativeAction.listener = new DialogAction.DialogEventListener() {
                                    @Override
                                    public void onEvent() {
                                        try {
                                            messenger.showMessage(".prc 파일을 선택해주세요");
                                            
                                            context.openPrcChooser(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.show(false, " ", " ",
                                    "공정 불러오기", "외부 공정 불러오기", "취 소");
                            } else {
                                ActionDialog dialog = new ActionDialog(context);
                                View[] extra = {
                                    viewFactory.createTextView(
                                        "작업 공정의 이름을 입력하고 [저장] 메뉴를 선택하면 현재 공정이 저장됩니다."
                                        + "\n아무것도 입력하지 않으면 이름을 현재 시간으로 설정합니다"
                                    ),
                                    viewFactory.createEditText(
                                        " [ 옵션: 작업 공정 이름 입력 칸 ]"
                                    )
                                };
                                dialog.action = new AppUtils.Action();
                                dialog.action.listener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            String filename = (String) params.get(0);
                                            saveToFile(filename);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.extraAction = new AppUtils.Action();
                                dialog.extraAction.listener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            loadFiles();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.closeAction = new AppUtils.Action();
                                dialog.closeAction.args = new AppUtils.ArgList<>();
                                // Slot 1 holds the description; slot 0 is read as the typed name.
                                dialog.closeAction.args.put(1, content);
                                dialog.closeAction.listener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> params) {
                                        try {
                                            final String filename = (String) params.get(0);
                                            final String content = (String) params.get(1);
                                            ConfirmDialog confirm = new ConfirmDialog(context);
                                            confirm.positiveAction = new DialogAction();
                                            confirm.positiveAction.args = new AppUtils.ArgList<>();
                                            confirm.positiveAction.args.add(filename);
                                            confirm.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                                @Override
                                                public void onEvent(AppUtils.ArgList<Object> params) {
                                                    try {
                                                        String filename = (String) params.get(0);
                                                        saveToFile(filename);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // Saving is confirmed a second time here. The file
                                            // name travels in slot 0 of the positive action's arguments.
                                            confirm.show(true, 0, " ",
                                                "* 저장될 내용:\n"
                                                + "* 작업 단위의 개수: " + unitCount + content,
                                                "저 장", "취 소");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dialog.show(false, R.drawable.btn_save, null, "[ 저 장 ]",
                                    "저장될 내용", "공정 불러오기",
                                    extra
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    void saveToFile(String filename) {
        // Writes the process as binary: unitCount at offset 0, lane count at 4, then 24 bytes per
        // lane. loadProcess reads the same layout, so field order and widths must stay in step
        // with it.
        try {
            // A blank name falls back to defaultName before the extension is added.
            filename = (AppUtils.isEmpty(filename) ? AppUtils.defaultName() : filename);
            filename += ".prc";
            int x = 0;
            String dest = messenger.dataDir + "prc/";
            // An existing file of the same name is never overwritten; the save stops with a
            // message.
            if (AppUtils.fileExists(dest + filename)) {
                messenger.showMessage("실패: 같은 이름의 공정이 존재합니다\n다른 이름으로 설정해 주세요");
            } else {
                String error = AppUtils.writeFile(unitCount, dest, filename, x);
                if (AppUtils.hasError(error)) {
                    messenger.showError(error);
                } else {
                    x += 4;
                    int numLanes = 0;
                    // Every non-null lane is counted, including lanes without gears.
                    for (int y = 0; y < lanes.length; y++) {
                        if (lanes[y] != null) {
                            numLanes++;
                        }
                    }
                    error = AppUtils.writeFile(numLanes, dest, filename, x);
                    if (AppUtils.hasError(error)) {
                        messenger.showError(error);
                    } else {
                        x += 4;
                        // Per lane, the order is entryTime (8), capacity (4), gearCount (4),
                        // baseWorkTime (8). With two lanes, the second starts at 8 + 24 = 32 and ends
                        // at 56.
                        for (int i = 0; i < lanes.length; i++) {
                            if (lanes[i] != null) {
                                error = AppUtils.writeFile(lanes[i].entryTime, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 8;
                                error = AppUtils.writeFile(lanes[i].capacity, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 4;//int
                                error = AppUtils.writeFile(lanes[i].gearCount, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 4;
                                error = AppUtils.writeFile(lanes[i].baseWorkTime, dest, filename, x);
                                if (AppUtils.hasError(error)) {
                                    messenger.showError(error);
                                    return;
                                }
                                x += 8;//long
                            }
                        }
                        messenger.showMessage("성공: 저장하였습니다");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns null when lanes is null or an exception is thrown. Returns an empty string when no
     * lane has gears. Otherwise each lane block starts with a newline.
     */
    String describeLanes() {
        // Builds the text shown before saving: for each lane with gears, its entry time, capacity,
        // gear count and work time, with a fallback text for an empty time.
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            if (lanes != null) {
                AppUtils.TimeFormatter formatter;
                for (int i = 0; i < lanes.length; i++) {
                    // Lanes without gears are left out here, even though saveToFile still counts
                    // them.
                    if (lanes[i] != null && lanes[i].gears != null) {
                        formatter = new AppUtils.TimeFormatter();
                        formatter.setTime(lanes[i].entryTime);
                        formatter.format();
                        String text = formatter.getText();
                        text = (AppUtils.isEmpty(text) ? "미설정" : text);
                        // Lanes are numbered from 1 by their slot in the array.
                        builder.append("\n* " + (i + 1) + "번째 공정\n진입 시간: " + text);
                        builder.append("\n대기 가능 개수: " + lanes[i].capacity + "개");
                        builder.append("\n기어 개수: " + lanes[i].gearCount + "개");
                        formatter.reset();
                        formatter.setTime(lanes[i].baseWorkTime);
                        formatter.format();
                        text = formatter.getText();
                        text = (AppUtils.isEmpty(text) ? "미설정" : text);
                        builder.append("\n작업 시간: " + text);
                    }
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    void loadFiles() {
        // Lists the saved .prc files; no files shows a message, otherwise showProcessList opens
        // them.
        try {
            // 확인: 이전의 이미지 해제처리
            if (processFileList != null) {
                processFileList.release();
                processFileList = null;
            }
            
            String[] ss = AppUtils.listFiles(messenger.dataDir + "prc/", "prc");
            if (ss == null) {
                messenger.showMessage("실패: 저장된 작업 공정이 없습니다");
            } else {
                showProcessList(ss);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	void showFileList(String[] files) {
		// Lists saved schedule files above countTimeButton. Opening a file loads its lines into
		// the schedule editor; deleting asks again and then rebuilds this list.
		try {
			if (files == null) {
				messenger.showMessage("\uc2e4\ud328: \ubd88\ub7ec\uc62c \ubaa9\ub85d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
				return;
			}
			// Both the old file list and the schedule editor are closed before the new list opens.
			if (scheduleFileList != null) {
				scheduleFileList.release();
				scheduleFileList = null;
			}
			if (entryList != null) {
				entryList.release();
				entryList = null;
			}
			scheduleFileList = new AppUtils.ResultListView(context.rootLayout, countTimeButton, screenWidth, percent(screenHeight, 60));
			scheduleFileList.action = new AppUtils.Action();
			scheduleFileList.action.args = new AppUtils.ArgList<Object>();
			scheduleFileList.action.args.put(1, files);
			scheduleFileList.action.listener = new AppUtils.TouchListener() {
				@Override
				public void onTouchEvent(AppUtils.ArgList<Object> args) {

					try {
						int index = (Integer) args.get(0);
						final String[] lines = (String[]) args.get(1);

						final ConfirmDialog dialog = new ConfirmDialog(SimulSurfaceView.this.context);
						dialog.positiveAction = new DialogAction();
						dialog.positiveAction.args = new AppUtils.ArgList<Object>();
						// The file name is passed as an argument, so the handler sees the name
						// that was tapped.
						dialog.positiveAction.args.add(lines[index]);
						dialog.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {

							@Override
							public void onEvent(AppUtils.ArgList<Object> args) {
								try {
									String name = (String) args.get(0);
									String path = SimulSurfaceView.this.messenger.dataDir + "tsp/";

									if (AppUtils.fileExists(path + name)) {
										final AppUtils.TextLabel container = new FileStore(path, name).readLines();

										if (container == null) {
											SimulSurfaceView.this.messenger.showMessage("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
										} else {
											// the first entry opens a new item
											container.insertItem(0, "<\ud56d\ubaa9 \ucd94\uac00>");
											String[] rows = container.getItems();
											if (SimulSurfaceView.this.scheduleFileList != null) {
												SimulSurfaceView.this.scheduleFileList.release();
												SimulSurfaceView.this.scheduleFileList = null;
											}
											// The opened file's name is kept for the result
											// record.
											SimulSurfaceView.this.savedFileName = name;
											SimulSurfaceView.this.refreshEntries(rows, null);

										}
									} else {
										SimulSurfaceView.this.messenger.showMessage("\uc2e4\ud328: \ud574\ub2f9 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						dialog.neutralAction = new DialogAction();
						dialog.neutralAction.args = new AppUtils.ArgList<Object>();
						dialog.neutralAction.args.put(0, lines[index]);
						dialog.neutralAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {

							@Override
							public void onEvent(AppUtils.ArgList<Object> args) {
								try {
									String name = (String) args.get(0);

									final ConfirmDialog dialog2 = new ConfirmDialog(SimulSurfaceView.this.context);
									dialog2.positiveAction = new DialogAction();
									dialog2.positiveAction.args = new AppUtils.ArgList<Object>();
									dialog2.positiveAction.args.put(0, name);
									dialog2.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {

										@Override
										public void onEvent(AppUtils.ArgList<Object> args) {
											try {
												String name = (String) args.get(0);
												String path = SimulSurfaceView.this.messenger.dataDir + "tsp/";

												if (AppUtils.fileExists(path + name)) {
													// After a delete the list is rebuilt from the
													// directory, or a message says nothing is left.
													if (AppUtils.deleteFile(path + name)) {
														SimulSurfaceView.this.messenger.showMessage("\uc131\uacf5: \uc0ad\uc81c\ud558\uc600\uc2b5\ub2c8\ub2e4");
														String[] e = AppUtils.listFiles(SimulSurfaceView.this.messenger.dataDir + "tsp/",
																	"tsp");
														if (e == null) {
															SimulSurfaceView.this.messenger.showMessage("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
														} else {
															SimulSurfaceView.this.showFileList(e);
														}

													} else {
														SimulSurfaceView.this.messenger.showErrorCode(3829);
													}
												} else {
													SimulSurfaceView.this.messenger.showAlert("\ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									dialog2.show(false, 0, "\uc0ad\uc81c \ucd5c\uc885 \ud655\uc778",
												name + " \ud30c\uc77c\uc744 \uc815\ub9d0\ub85c \uc0ad\uc81c\ud560\uae4c\uc694?", "\uc0ad \uc81c", "\ucde8 \uc18c");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						dialog.show(false, " ", "* \uc120\ud0dd\ub41c \ud30c\uc77c:\n\n" + lines[index], "\uc5f4 \uae30", "\ucde8 \uc18c", "\uc0ad \uc81c");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			scheduleFileList.show(0.0F, percent(screenHeight, 20), files, true, 0);
			compactTouchSprites();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void applyTimeTable(String[] elems) {
		// Turns schedule rows into PhaseTimer entries. Row 0 is the add-item entry and is skipped,
		// so n rows give n - 1 phases. Each row is time,count or time,count,process,work time.
		try {
			if (elems == null) {
				messenger.showMessage("\uc2e4\ud328: \uc801\uc6a9\ud560 \uc2dc\uac04\ub300\ubcc4 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
				return;
			}

			// Any exception below is caught and printed, so entries may stay null or be only partly
			// filled.
			if (entries != null) {
				for (int i = 0; i < entries.length; i++) {
					entries[i] = null;
				}
				entries = null;
			}

			// the first line is a header, so timers start at line 1
			entries = new PhaseTimer[(elems.length - 1)];
			AppUtils.TimeFormatter fm = new AppUtils.TimeFormatter();
			long count = 0;

			for (int i = 1, j = 0; i < elems.length; i++, j++) {

				// Each line needs at least two fields, a time and a count; with four fields, the
				// third is a process from 1 to 3 and the fourth is that process's work time.
				String[] data = AppUtils.splitValues(elems[i]);

				// The row's time becomes both slotTime and runTime of the phase.
				fm.validate(data[0]);
				fm.commit();
				int cases = AppUtils.parseInt(data[1]);
				// count totals units across all phases for the summary added to boardText.
				count += cases;
				entries[j] = new PhaseTimer();
				entries[j].slotTime = entries[j].runTime = fm.value;

				// The process number from 1 to 3 selects the workTimes slot: process 2 with 6
				// seconds sets workTimes[1] to that time.
				if (data.length == 4) {
					if (entries[j].workTimes == null) {
						entries[j].workTimes = new long[3];
					}

					int time = AppUtils.parseInt(data[2]);
					fm.reset();
					fm.validate(data[3]);
					fm.commit();
					entries[j].workTimes[time - 1] = fm.value;
				}
				entries[j].unitTotal = cases;
				// The formatter is reset before the next row.
				fm.reset();
			}

			// A schedule replaces any stop time.
			stopTime = 0;

			// Frame 1 of countTimeButton and the default status text show that a schedule is
			// active.
			countTimeButton.frames.setFrame(1);
			showStatusText(null);

			// The editor is closed once the schedule is applied.
			if (entryList != null) {
				entryList.release();
				entryList = null;
			}
			if (boardText != null)
				boardText += "\n\n* \ucd1d \uac1c\uc218: " + count + "\uac1c";

			messenger.showMessage("\uc131\uacf5: \uc801\uc6a9\ud558\uc600\uc2b5\ub2c8\ub2e4");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 항목 리스트 다시 만들기 */
	void refreshEntries(String []list, String value)
	{
		// A failure anywhere below is only printed. If it happens after the old list is released,
		// entryList may stay null, and saving then reports code 275.
		try {
			// Rebuilds the schedule editor. With no list given and an editor open, value is passed
			// to its label's setText and the label's items become the list; with no editor, a
			// one-row list holding only the add-item entry is used.
			TextLabel tl = null;
			if (list == null && entryList != null)
				tl = entryList.getLabel();
			if (tl != null) { // 가장 우선순위가 높은 tl 기준
				tl.setText(value);
				list = tl.getItems();
			} else { // 두번째는 전달받은 list 기준
				if (list == null)
					list = new String[] { "<항목 추가>" };
			}

			// 유효성 확인
			if (list != null) {
				// 텍스트 설정
				boardText = AppUtils.joinFrom(list, 0);				
			}

			// 기존 리스트 삭제
			if (entryList != null) {
				entryList.release();
				entryList = null;
			}

			// 리스트 만들기
			entryList = new ResultListView(context.rootLayout, countTimeButton,
					screenWidth, percent(screenHeight, 69));
			entryList.action = new Action();
			entryList.action.args = new ArgList<Object>();
			// The rows travel in slot 1; slot 0 is read as the tapped position.
			entryList.action.args.put(1, list);
			entryList.action.listener = new TouchListener() {
				@Override
				public void onTouchEvent(ArgList<Object> args) {
					try {
						int position = (Integer)args.get(0);
						// Position 0 opens the add dialog; any other row offers to apply the whole
						// schedule or edit that row.
						if (position == 0) { // 항목 추가 소환
							// 다이얼로그 닫기
							if (actionDialog != null) {
								actionDialog.release();
								actionDialog = null;
							}

							actionDialog = new ActionDialog(context);
							// 첫번째 텍스트
 							View []views = new View[7];
 							views[0] = viewFactory.createTextView(
 									"* 시간 간격과 작업 단위의 개수를 입력해 주세요\n\n" +
 									"예) 시간 간격: 1시간, 작업 단위 개수: 200 " +
 									"입력 시 1시간 동안 200개의 작업 단위만 생성됩니다");
 							// 두번째 항목 - 시간 간격
 							EditText et1 = (EditText)(views[1] = viewFactory.createEditText(
 									" [ 필수: 시간 간격 ]"));						
 							// 세번째 항목 - 작업 단위 개수
 							EditText et2 = (EditText)(views[2] = viewFactory.createEditText(
 									" [ 필수: 작업 단위 개수 ]"));
 							// 네번째 텍스트
 							views[3] = viewFactory.createTextView(
 									"\n옵션: 해당 시간에 프로세스 작업 시간을 변경하려면 프로세스 번호와 " +
 									"작업 시간을 추가로 입력합니다\n(예: 3, 6.2초 추가 입력 시 " +
 									"해당 시간에만 3번째 프로세스 작업 시간이 6.2초로 변경됩니다)");
 							// 다섯번째 항목
 							EditText et3 = (EditText)(views[4] = viewFactory.createEditText(
 									" [ 옵션: 프로세스 번호 ]"));
 							// 여섯번째 항목
 							EditText et4 = (EditText)(views[5] = viewFactory.createEditText(
 									" [ 옵션: 작업 시간 ]"));						
 							// 입력값 추가 다이얼로그
 							InputDialog inputDlg = new InputDialog(et1,
 									"입력값 추가", context);
 							// 두 번째 항목 전달처리
 							inputDlg.action.args.put(1, et2);
 							// The other three fields fill slots 1 to 3; slot 0 is read as the
 							// interval field.
 							inputDlg.action.args.put(2, et3);
 							inputDlg.action.args.put(3, et4);
 							inputDlg.action.listener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										EditText e1 = (EditText)args.get(0); // 시간 간격
										EditText e2 = (EditText)args.get(1); // 작업 단위 개수
										EditText e3 = (EditText)args.get(2); // 프로세스 번호
										EditText e4 = (EditText)args.get(3); // 작업 시간

										String s1 = AppUtils.getText(e1); // 시간 간격
										String ts2 = AppUtils.getText(e2); // 작업 단위 개수
										String ts3 = AppUtils.getText(e3);	// 프로세스 번호
										String s4 = AppUtils.getText(e4);	// 작업 시간										
										String s2 = AppUtils.trim(ts2);
										String s3 = AppUtils.trim(ts3);
										// 옵션 두 항목이 모두 입력된 경우
										boolean hasOptions =
												AppUtils.isNotEmpty(s3) && AppUtils.isNotEmpty(s4);
										
										TimeFormatter tm = new TimeFormatter();
										String error = tm.validate(s1);
										if (error != null) // 시간 데이터 유효성 오류
											messenger.showError(error);
										else if (AppUtils.parseInt(s2) < 1) // 일단 개수부터 체크
											messenger.showAlert(
													"작업 단위 개수는 0개 이하의 값을 입력할 수 없습니다");
										else if (!hasOptions) { // 1, 2번째 입력
											// Only time and count were given, so the row is added
											// as two fields.
											if (actionDialog != null) { // 개별 추가 창에서 닫음
												actionDialog.release();
												actionDialog = null;
											}
											// The interval is stored as typed, e.g. count "200"
											// gives "<interval>,200". The edit path stores the
											// formatted tm.format() instead.
											String value = s1 + "," + s2;	
											refreshEntries(null, value);
											messenger.showMessage("성공: 추가하였습니다");
										} else { // 1, 2, 3, 4번째 입력																					
											int processNo = AppUtils.parseInt(s3);
											// The process number must be 1, 2 or 3, matching the
											// three workTimes slots in applyTimeTable.
											if (processNo < 1 || processNo > 3) {
												messenger.showAlert("3번째 입력 값 프로세스 번호는 " +
														"1에서 3사이의 번호만 입력 가능합니다");
											} else {
												// 시간 값 유효성 검증
												tm.reset();
												error = tm.validate(s4);
												if (error != null) { // 시간 데이터 유효성 오류
													messenger.showError(error);
												} else { // 1, 2, 3, 4번째 입력 완료
													if (actionDialog != null) { // 추가 창 삭제
														actionDialog.release();
														actionDialog = null;
													}
													// A four-field row stores the texts as typed, joined
													// by commas.
													String value = s1 + "," +
															s2 + "," + s3 + "," + s4;
													refreshEntries(null, value);
													messenger.showMessage("성공: 추가하였습니다");
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}							
							};
							views[6] = inputDlg.view;
							actionDialog.extraAction = new Action();
							actionDialog.extraAction.listener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										final SaveDialog saveDlg = new SaveDialog(context);
										saveDlg.finishListener = new FinishListener() {
											@Override
											public void onFinish(ArgList<Object> args) {
												try {
													String fileName = (String)args.get(0);							
													fileName = AppUtils.isEmpty(fileName) ?
															AppUtils.defaultName() : fileName;												
													fileName += ".tsp";
													String dir = messenger.dataDir + "tsp/";												
													// An existing file of the same name is never
													// overwritten.
													if (AppUtils.fileExists(dir + fileName))	{
														messenger.showAlert("같은 이름의 파일이 존재합니다\n" +
																"다른 이름으로 설정해 주세요");
													} else {
														if (entryList == null) {
															messenger.showErrorCode(275);
														} else {
															TextLabel tl = entryList.getLabel();
															if (tl == null) {
																messenger.showErrorCode(276);
															} else {
																String []list = tl.getItems();
																if (list == null) {
																	messenger.showErrorCode(277);
																} else {
																	// Rows from index 1 are written, skipping the
																	// add-item row; a list of three rows writes two
																	// lines, and one row means there is nothing to save.
																	if (list.length < 2)
																		messenger.showAlert("저장할 항목이 없습니다");
																	else {
																		FileStore fs = new FileStore(dir, fileName);
																		for (int i = 1; i < list.length; i++)
																			fs.write(list[i], true);
																		messenger.showMessage("성공: 저장하였습니다");
																	}
																}
															}
														}	
													}
												} catch (Exception e) {
													e.printStackTrace();
												}												
											}
										};
										saveDlg. show(false, " ", "전체 항목을 저장합니다\n" +
												"이름을 입력하고 [저장] 메뉴를 선택하세요\n" +
												"아무것도 입력하지 않을 시 현재 시간을 이름으로 설정합니다",
												"저 장", "취 소");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}	
							};
							actionDialog.closeAction = new Action();
							actionDialog.closeAction.listener = new TouchListener() {
								@Override
								public void onTouchEvent(ArgList<Object> args) {
									try {
										// 파일 목록 생성
										String []list = AppUtils.listFiles(
												messenger.dataDir + "tsp/", "tsp");
										if (list == null)
											messenger.showMessage("실패: 저장된 항목이 없습니다");
										else
											showFileList(list); 		
									} catch (Exception e) {
										e.printStackTrace();
									}
								}	
							};
							actionDialog.show(false, 0, null, "[ 닫 기 ]",
									"불러오기", "전체 항목 저장", views);
						} else { // 위치에 따른 수정 등 진행
							final String []list = (String [])args.get(1);
							// 컨펌 다이얼로그 생성
							ConfirmDialog cfmDlg = new ConfirmDialog(context);
							// 전체 적용
							cfmDlg.positiveAction = new DialogAction();
							cfmDlg.positiveAction.listener = new DialogEventListener() {
								@Override
								public void onEvent() {
									try {
										// Apply reads the rows from the editor's label rather than
										// from the list captured at tap time.
										TextLabel tl = entryList.getLabel();
										if (tl == null) {
											messenger.showErrorCode(2393);
										} else {
											String []list = tl.getItems();
											if (list == null) {
												messenger.showErrorCode(4923);
											} else {
												applyTimeTable(list);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}								
							};							
							// 값 수정
							cfmDlg.neutralAction = new DialogAction();
							cfmDlg.neutralAction.args = new ArgList<Object>();
							 // list[position] 전달
							cfmDlg.neutralAction.args.add(position); 
							cfmDlg.neutralAction.args.add(list); // item 전달
							cfmDlg.neutralAction.listenerWithArgs = new DialogEventListenerWithArgs() {
								@Override
								public void onEvent(ArgList<Object> args) {
									try {
										int position = (Integer)args.get(0);
										String []items = (String [])args.get(1);
										// 저장 다이얼로그 박스 생성
			 							SaveDialog saveDlg = new SaveDialog(context);
										// The editor starts with the row's current text.
										saveDlg.setDefaultName(items[position]);
										saveDlg.finishListener = new FinishListener() {
											@Override
											public void onFinish(ArgList<Object> args) {
												try {
													final String s = (String)args.get(0);		
													if (AppUtils.isEmpty(s)) {
														messenger.showError("실패: 아무것도 입력되지 않았습니다");
													} else {														
														String []values = AppUtils.splitValues(s);
														if (values == null) {
															messenger.showErrorCode(9432);
														} else if (values.length != 2 && values.length != 4) {
															messenger.showAlert("2개 또는 4개의 값만 입력 가능합니다");
														} else {
															TimeFormatter tm = new TimeFormatter();
															String error = tm.validate(values[0]);
															if (error != null) {
																messenger.showError(error);
															} else {
																values[1] = AppUtils.trim(values[1]);
																// The edit path accepts a count of 0, while the add
																// path requires at least 1.
																if (AppUtils.parseInt(values[1]) < 0) {
																	messenger.showAlert("2번째 값은 0보다 작은 " +
																			"개수를 입력할 수 없습니다");
																} else {
																	// The time is stored in formatted form, unlike the
																	// add path.
																	if (values.length == 2)
																		entryList.updateItem(position, tm.format() + ","
																				+ values[1]);
																	else if (values.length == 4) {																		
																		values[2] = AppUtils.trim(values[2]);																		
																		int processNo = AppUtils.parseInt(values[2]);
																		if (processNo < 1 || processNo > 3) {
																			messenger.showAlert("3번째 프로세스 "
																					+ "번호는 1에서 3사이의 " +
																					"숫자만 입력 가능합니다");
																			return;
																		}
																		TimeFormatter tm1 = new TimeFormatter();
																		error = tm1.validate(values[3]);
																		if (error != null) {
																			messenger.showError(error);
																			return;
																		}
																		entryList.updateItem(position, tm.format() + "," +
																				values[1] + "," + values[2] +
																				"," + tm1.format());
																	}
																	TextLabel tl = entryList.getLabel();
																	// The editor is rebuilt from the updated label so
																	// the new row is shown.
																	refreshEntries(tl.getItems(), null);
																	messenger.showMessage("성공: 수정하였습니다");
																}
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										saveDlg.show(true, " ", "* 값 수정 후 [저장] 메뉴를 " +
												"선택해 주세요", "저 장", "취 소");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}								
							};
							cfmDlg.show(false, " ", "* 선택된 항목:\n\n" +
									list[position], "모두 적용", "취 소", "값 수정");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			};
 			// No row starts selected.
 			entryList.setSelectedIndex(-1);
			// 리스트 배치
			entryList.show(0.0F, percent(screenHeight, 28), list, true,
					R.drawable.board_timespec);
			compactTouchSprites();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    void loadProcess(String path) {
        // Reads a .prc file in the layout saveToFile writes: unit count, lane count, then per lane
        // entry time, capacity, gear count and work time. Lanes are rebuilt with new sprites and
        // gears, the unit count is applied, and the play button is made ready.
        try {
            if (!AppUtils.fileExists(path)) {
                messenger.showMessage("실패: 파일이 존재하지 않습니다");
                return;
            }

            // 헤더: 단위 수(int), 공정 수(int). 이후 공정마다 long, int, int, long 순서로 기록됨
            int simulCount = AppUtils.readInt(path, 0);

            // The lane count is read at offset 4, right after the unit count.
            int count = AppUtils.readInt(path, Integer.BYTES);
            if (count < 1) {
                messenger.showMessage("실패: 저장된 작업 공정이 없습니다");
                return;
            }

            if (processFileList != null) {
                processFileList.release();
                processFileList = null;
            }

            // At most three lanes are loaded; extra lanes in the file are ignored.
            if (count > 3) {
                count = 3;
            }

            // clearLanes keeps lane 0 with zeroed values and releases the others, so the loop
            // below fills slots from scratch except lane 0.
            clearLanes();

            if (lanes == null) {
                lanes = new Lane[3];
            }

            // laneCount follows the file, so the last loaded lane is treated as the exit lane.
            laneCount = count;

            // Starts at 50 and adds capacity plus gear count for each lane; lanes (10, 5) and (20, 3)
            // give 50 + 15 + 23 = 88.
            poolSize = 50;

            int startX = percent(screenWidth, 7);
            // Lane records start at byte 8 and take 24 bytes each.
            int offset = Integer.BYTES * 2;

            for (int i = 0; i < count; ++i) {

                long entryTime = AppUtils.readLong(path, offset);
                offset += Long.BYTES;

                int capacity = AppUtils.readInt(path, offset);
                offset += Integer.BYTES;

                int gearCount = AppUtils.readInt(path, offset);
                offset += Integer.BYTES;

                long workTime = AppUtils.readLong(path, offset);
                offset += Long.BYTES;

                if (lanes[i] == null) {
                    // A new lane gets slot i through its constructor; a reused lane keeps its
                    // slot.
                    lanes[i] = new Lane(workTime, gearCount, capacity, i, entryTime);
                } else {
                    lanes[i].baseEntryTime = entryTime;
                    // The run's entry time is reset to the new one as set so a reused lane does
                    // not carry over progress.
                    lanes[i].entryTime = lanes[i].baseEntryTime;
                    lanes[i].capacity = capacity;
                    lanes[i].gearCount = gearCount;
                    lanes[i].workTime = workTime;
                    // The work time as set is reset to the new work time.
                    lanes[i].baseWorkTime = lanes[i].workTime;
                }

                // The queue is created only when missing; a reused lane's queue takes the new
                // capacity.
                if (lanes[i].queue == null) {
                    lanes[i].queue = new AppUtils.BoundedQueue<>(lanes[i].capacity);
                } else lanes[i].queue.capacity = lanes[i].capacity;

                // Only the first lane's entry time sets entryMoveTime.
                if (i == 0) {
                    entryMoveTime = entryTime;
                }

                poolSize += capacity + gearCount;

                // index matches the array slot, which showDebugInfo reports.
                lanes[i].index = i;
                lanes[i].sprite = rootSprite.createSprite(R.drawable.process, percent(screenWidth, 20), percent(screenHeight, 10));
                lanes[i].sprite.moveTo(startX, percent(screenHeight, 10));
                // Lanes are laid out left to right, 30% of the screen width apart, starting at 7%.
                startX += percent(screenWidth, 30);

                lanes[i].sprite.action = new AppUtils.Action();
                lanes[i].sprite.action.args = new AppUtils.ArgList<>();
                lanes[i].sprite.action.args.put(0, i);

                lanes[i].sprite.action.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        try {
                            int index = (int)args.get(0);

                            // While paused, a tap shows the debug text before the usual dialog.
                            if (paused) {
                                showDebugInfo(index);
                            }

                            // Lane 0 goes through promptTimeInput, which asks for an entry time
                            // only while baseEntryTime is 0.
                            if (index == 0) {
                                promptTimeInput(lanes[index]);
                            } else {
                                showProcessDialog(lanes[index]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                touchSprites.add(lanes[i].sprite);

                buildGears(lanes[i]);
            }

            // A stored count below 1 is raised to 1.
            if (simulCount < 1) simulCount = 1;

            unitCount = simulCount;
            // setUnitCount also clears any schedule and boardText, so a loaded process starts in
            // count mode.
            setUnitCount(unitCount);

            setupPlayButton();

            currentFileName = AppUtils.baseName(AppUtils.splitPath(path)[1]);

            messenger.showMessage("성공: 작업 공정을 불러왔습니다");

        } catch (Exception ex) {
            ex.printStackTrace();
            messenger.showError(ex, 4000);
        }
    }

    void showProcessList(final String[] items) {
        // Lists saved processes above the save button, each with load, rename and delete.
        try {
            processFileList = new AppUtils.ResultListView(context.rootLayout, saveButton, screenWidth, percent(screenHeight, 82));
            processFileList.action = new AppUtils.Action();
            processFileList.action.args = new AppUtils.ArgList<>();
            processFileList.action.args.put(1, items);
            processFileList.action.listener = new AppUtils.TouchListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                    try {
                        int index = (int)args.get(0);
                        String[] strs = (String[])args.get(1);
                        String fileName = strs[index];

                        ConfirmDialog dialog = new ConfirmDialog(context);

                        dialog.positiveAction = new DialogAction();
                        dialog.positiveAction.args = new AppUtils.ArgList<>();
                        dialog.positiveAction.args.add(fileName);

                        dialog.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    String fn = (String)args.get(0);

                                    String fp = messenger.dataDir + "prc/";

                                    loadProcess(fp + fn);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.neutralAction = new DialogAction();
                        dialog.neutralAction.args = new AppUtils.ArgList<>();
                        dialog.neutralAction.args.add(fileName);

                        dialog.neutralAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    String tName = (String)args.get(0);

                                    ConfirmDialog dialog = new ConfirmDialog(context);
                                    dialog.positiveAction = new DialogAction();
                                    dialog.positiveAction.args = new AppUtils.ArgList<>();
                                    dialog.positiveAction.args.add(tName);

                                    dialog.positiveAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                                        @Override
                                        public void onEvent(AppUtils.ArgList<Object> args) {
                                            try {
                                                String fName = (String)args.get(0);
                                                String fp = messenger.dataDir + "prc/";

                                                // After a delete the list is rebuilt by loadFiles.
                                                if (AppUtils.deleteFile(fp + fName)) {
                                                    messenger.showMessage("삭제 성공");
                                                    loadFiles();
                                                } else {
                                                    messenger.showError(1100, "삭제 실패");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    };

                                    dialog.show(false, 0, "최종 확인", "* 삭제할 작업 공정:\n" + tName + "\n\n이 작업 공정을 정말로 삭제하시겠습니까?", "삭 제", "취 소");

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.negativeAction = new DialogAction();
                        dialog.negativeAction.args = new AppUtils.ArgList<>();
                        dialog.negativeAction.args.add(index);
                        dialog.negativeAction.args.add(strs);

                        dialog.negativeAction.listenerWithArgs = new DialogAction.DialogEventListenerWithArgs() {
                            @Override
                            public void onEvent(AppUtils.ArgList<Object> args) {
                                try {
                                    int index = (int)args.get(0);
                                    String[] sFiles = (String[])args.get(1);

                                    String tName = AppUtils.baseName(sFiles[index]);

                                    AppUtils.SaveDialog dialog = new AppUtils.SaveDialog(context);

                                    dialog.finishListener = new AppUtils.FinishListener() {
                                        @Override
                                        public void onFinish(AppUtils.ArgList<Object> args) {
                                            try {
                                                String nName = (String)args.get(0);

                                                if (AppUtils.isEmpty(nName)) {
                                                    messenger.showMessage("실패: 아무것도 입력되지 않았습니다");
                                                } else if (AppUtils.isValidName(nName)) {

                                                    nName = nName + ".prc";

                                                    String exists = messenger.dataDir + "prc/" + nName;
                                                    if (!AppUtils.fileExists(exists)) {
                                                        String oldPath = messenger.dataDir + "prc/" + sFiles[index];
                                                        String newPath = messenger.dataDir + "prc/" + nName;

                                                        String result = AppUtils.renameFile(oldPath, newPath);

                                                        if (AppUtils.isEmpty(result)) {
                                                            messenger.showMessage("성공: 변경하였습니다");
                                                            loadFiles();
                                                        } else {
                                                            messenger.showError(result);
                                                        }
                                                    } else {
                                                        messenger.showError("동일한 이름의 공정이 이미 존재합니다.\n다른 이름으로 변경하여 주십시오.");
                                                    }

                                                } else {
                                                    messenger.showError("파일로 저장할 수 없는 문자가 포함되어 있습니다.\n가능하면 특수 문자는 제외하고 한글, 영문 또는 숫자로 구성하여 주십시오.");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    };

                                    dialog.show(true, "이름 변경", "* 대상 항목:\n" + tName + "\n\n새로운 이름을 작성하고 [저장] 메뉴를 선택하세요", "저 장", "취 소");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        dialog.show(false, " ", "* 선택된 작업 공정 :\n\n" + fileName, "불러오기", "이름 변경", "삭 제");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            processFileList.show(0.0F, percent(screenHeight, 14), items, true, 0);

            compactTouchSprites();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupViews() {
        // Builds lane 0 with zero times and no gears, and prepares the render thread, which
        // surfaceCreated starts. laneCount is not raised here; promptTimeInput raises it once the
        // entry time is confirmed.
        try {
            if (lanes == null) {
                lanes = new Lane[3];
            }

            lanes[0] = new Lane();
            lanes[0].index = 0;
            lanes[0].sprite = rootSprite.createSprite(R.drawable.process, percent(screenWidth, 20), percent(screenHeight, 10));
            lanes[0].sprite.moveTo(percent(screenWidth, 7), percent(screenHeight, 10));
            lanes[0].sprite.action = new AppUtils.Action();
            lanes[0].sprite.action.listener = new AppUtils.TouchListener() {
                @Override
                public void onTouchEvent(AppUtils.ArgList<Object> args) {
                    try {
                        if (lanes != null) {
                            // With lane 0 at zero entry time, the tap opens the entry time prompt.
                            promptTimeInput(lanes[0]);
                        } else {
                            promptTimeInput(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            touchSprites.add(lanes[0].sprite);

            String path = messenger.dataDir + "firstrun.dat";
            if (!AppUtils.fileExists(path)) {
                // A one-byte marker file is written the first time the data directory lacks it.
                AppUtils.writeFile((byte)1, messenger.dataDir, "firstrun.dat", 0);
            }

            renderThread = new RenderThread(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	void promptTimeInput ( Lane lane ) {
		try {
			// The time prompt appears only while the lane has no entry time. A null lane also
			// goes to showProcessDialog.
			if ( lane == null || lane.baseEntryTime != 0L ) { showProcessDialog(lane); return; }
			// The dialog holds a text and one time field; a blank entry becomes the default one
			// second.
			ActionDialog dial = new ActionDialog(context);
			View[] vs = new View[2];
			vs[0] = viewFactory.createTextView("작업 단위가 첫 번째 공정까지 이동하는데 소요되는 시간을 입력해 주세요\n시간,분,초,밀리초 단위 사용\n예) 2초,1분15초,500밀리초,1시간\n아무것도 입력하지 않으면 기본값 1초로 설정됩니다");
			final EditText input=viewFactory.createEditText(" [ 시간 입력 칸 ]");
			vs[1] = input;
			dial.action = new Action();
			dial.action.listener = new TouchListener() {
				@Override
				public void onTouchEvent ( ArgList<Object> args ) {
					try {
						String raw = (String)args.get(0);
						if ( AppUtils.isEmpty(raw) ) raw = "1초";
						TimeFormatter fmt = new TimeFormatter();
						final String error = fmt.validate(raw);
						if ( error != null ) { messenger.showMessage(error); return; }
						// The keyboard is hidden once the text is valid, before the confirm dialog
						// shows.
						context.hideKeyboard(input);
						final String normalized = fmt.format();
						final ConfirmDialog cd = new ConfirmDialog(context);
						cd.positiveAction = new DialogAction();
						cd.positiveAction.listener = new DialogAction.DialogEventListener() {
							@Override
							public void onEvent() {
								try {
									// commit runs only on confirmation; cancelling leaves the lane
									// and entryMoveTime as they were.
									fmt.commit();
									// Three fields take the confirmed delay at once. A non-zero
									// baseEntryTime sends the next tap on this lane to
									// showProcessDialog.
									lane.entryTime = lane.baseEntryTime = entryMoveTime = fmt.value;
									// Confirming the entry time counts lane 0 as a configured
									// lane.
									laneCount++;
									new ConfirmDialog(context).show(true, "성공",
										"저장하였습니다\n첫 번째 공정을 다시 눌러 기어를 추가해 주세요", "확 인");
								} catch ( Exception ee ) { ee.printStackTrace(); }
							}
						};
						cd.show(true, 0, " ", "첫 공정까지 진입 시간을 " + normalized + "로 설정하시겠습니까?", "저 장", "취 소");
					} catch ( Exception ee ) {
						ee.printStackTrace();
					} // end main try
				} // end onTouchEvent
			};
			dial.show ( false, R.drawable.icon_stopwatch, null, "[ 저 장 ]", "[ 취 소 ]", null, vs );
			// The keyboard opens after 300 ms, once the dialog is shown.
			DelayedAction timerAction = new DelayedAction();
			final EditText focusInput = input;
			timerAction.finishListener = new FinishListener() {
				@Override
				public void onFinish(ArgList<Object> args) {
					try {
						context.showKeyboard(focusInput);
					} catch ( Exception ee ) {
						ee.printStackTrace();
					} // end main try
				} // end onFinish
			}; // end FinishListener
			timerAction.run(300L);
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end promptTimeInput

	void clearLanes () {
		// Lane 0 is kept and zeroed, so its next tap asks for the entry time again; other lanes
		// are released and their slots set to null. Gears are released on every lane.
		try {
			if ( lanes == null ) return;
			for ( int i = 0; i < lanes.length; i++ ) {
				if ( lanes[i] == null ) continue;
				if ( lanes[i].gears != null ) lanes[i].releaseGears();
				if ( i == 0 ) {
					lanes[0].baseEntryTime = lanes[0].workTime = lanes[0].entryTime = lanes[0].baseWorkTime = 0L;
					lanes[0].capacity = lanes[0].gearCount = 0;
				} else {
					lanes[i].release();
					lanes[i] = null;
				} // end if
			} // end for
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end clearLanes

	boolean hasPendingWork () {
		// True while any lane has queued units, parked units or a working gear, or any pooled
		// sprite is still shown. Returns false when none of these hold or an exception is caught.
		try {
			if ( lanes != null ) {
				for ( int i = 0; i < lanes.length; i++ ) {
					if ( lanes[i] == null ) continue;
					if ( lanes[i].queue != null ) {
						if ( lanes[i].queue.size() > 0 ) return true;
					} // end if
					if ( lanes[i].pendingCount > 0 ) return true;
					if ( lanes[i].gears == null ) continue;
					for ( int j = 0; j < lanes[i].gears.length; j++ ) {
						if ( lanes[i].gears[j].working ) return true;
					} // end for
				} // end for
			} // end if
			if ( entryPool != null ) {
				// rewind starts next from the first pooled sprite.
				entryPool.rewind();
				for ( ;; ) {
					GameView.Sprite sprite = entryPool.next();
					if ( sprite == null ) break;
					if ( !sprite.hidden ) return true;
				} // end for
			} // end if
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
		return false;
	} // end hasPendingWork

	void buildGears ( final Lane lane ) {
		// Creates gearCount gear sprites under the lane's sprite in columns of eight, each with an
		// onDone handler. Example: the ninth gear, index 8, starts a second column one frame width
		// to the right, back at the top.
		try {
			if ( lane == null ) return;
			final int count = lane.gearCount;
			// Any old gears array is replaced; callers release old gears first.
			lane.gears = new Note[count];
			// The first gear sits 1% of the screen height below the lane sprite's bottom edge.
			final int top = percent(screenHeight, 1) + lane.sprite.frames.getBottom();
			final int left = lane.sprite.getX();
			int px = left, py = top;	// 시작위치 설정
			for ( int index = 0; index < count; index++ ) {
				lane.gears[index] = new Note(lane);
				lane.gears[index].sprite = rootSprite.createSprite ( R.drawable.gear, iconWidth, iconHeight );
				if ( index > 0 && index % 8 == 0 ) {	// 기어 8개마다 다음 열로
					px = px + lane.gears[index].sprite.frames.getFrameWidth();
					py = top;
				} // end if
				lane.gears[index].sprite.moveTo(px, py);
				// Each next gear sits one gear height plus 1% of the screen height lower.
				py = py + lane.gears[index].sprite.frames.getHeight() + percent(screenHeight, 1);
				lane.gears[index].onDone = new Action(); // 이동 애니메이션(기어 한개)
				lane.gears[index].onDone.args = new ArgList<>();
				// Slot 0 holds the gear index and slot 2 the lane slot; the work timer adds the
				// unit in slot 1.
				lane.gears[index].onDone.args.put(0, index);
				lane.gears[index].onDone.args.put(2, lane.slot);
				lane.gears[index].onDone.listener = new TouchListener() {
					@Override
					public void onTouchEvent ( ArgList<Object> args ) {
						synchronized (this) {
							try {
								int a=(int)args.get(0);
								GameView.Sprite sp=(GameView.Sprite)args.get(1);
								int i=(int)args.get(2);
								// Slot 2 holds lane.slot and is used as the lane index. Slot 1
								// must already hold the sprite when the action fires. Only on the
								// last lane does the gear leave for the exit point; on other lanes
								// it is just marked done.
								if ( i==laneCount-1) {
								// The exit move reuses the unit's motion when it has one.
								if ( sp.motion == null ) {
									sp.motion = new ItemMotion ();
									sp.motion.onArrive = new Action();
								} // end if
								if ( sp.motion.onArrive.args == null ) sp.motion.onArrive.args = new ArgList<>();
								// 도착시 실행되는 동작
								sp.motion.onArrive.args.put(0, i );
								sp.motion.onArrive.listener = new TouchListener() {
									@Override
									public void onTouchEvent(ArgList<Object> args) {
										try {
											int a=(int)args.get(0);
											GameView.Sprite sp=(GameView.Sprite)args.get(1);
											lanes[a].forwardOrScore(a,sp);
										} catch ( Exception ee ) {
											ee.printStackTrace();
										} // end main try
									} // end onTouchEvent
								};
								// The unit leaves toward 90% of the width and 50% of the height
								// over exitMoveTime; on arrival forwardOrScore counts it.
								sp.motion.moveTo(sp, percent(screenWidth, 90),percent(screenHeight, 50), exitMoveTime);

								// Exit state is reset so the gear reads as idle to the run loop.
								lanes[i].gears[a].unit=null;
								lanes[i].gears[a].done=false;
								lanes[i].gears[a].working=false;
								// exitCount counts departures from the last lane, compared below
								// with the units sent.
								exitCount++;
								if ( entries != null ) {
									// With entries present, finishSimulation runs only after
									// finished is set and every unit sent has left the last
									// process. Clearing the flag keeps it from running twice.
									if (finished && exitCount >= processedTotal ) {
										finishSimulation();
										finished=false;
									}
								} else if ( exitCount >= unitCount && stopTime <= 0L ) finishSimulation();
								} else {
									// On earlier lanes done is set, and the loop moves the unit
									// forward on a later pass.
									lanes[i].gears[a].working = false;
									lanes[i].gears[a].done = true;
								}

							} catch ( Exception ee ) {
								ee.printStackTrace();
							} // end main try
						}
					} // end onTouchEvent
				};
			} // end for
			compactLayerSprites();
		} catch ( Exception ee ) {
			ee.printStackTrace();
		} // end main try
	} // end buildGears

 /** Stops the simulation, restores the lane values and appends the result to the result file. */
 void finishSimulation()
 {
  // Everything up to the result write runs under clockTimer, so the run's record is written once;
  // the loop thread is interrupted in either case.
  try
  {
   paused = false;
   running = false;
   AppUtils.PendingTask timer = clockTimer;
   // Restoring, recording and writing happen only while clockTimer is set, so a second call, or a
   // call after stopSimulation, writes no second result.
   if (timer != null)
   {
    timer.stop();
    clockTimer.release();
    clockTimer = null;
    // Move times and stop time go back to their 1x values: entryMoveTime 2000 at speed 4 becomes
    // 8000 again.
    int multiplier = speedMultiplier;
    // scale the times back to 1x speed
    if (multiplier > 1)
    {
     entryMoveTime *= multiplier;
     exitMoveTime *= multiplier;
     long limit = stopTime;
     // A stopTime of zero or less is left as it is.
     if (limit > 0L)
     {
      stopTime = limit * multiplier;
     }
     if (entries != null)
     {
      int index = 0;
      while (true)
      {
       PhaseTimer[] timers = entries;
       if (index >= timers.length)
       {
        break;
       }
       // Each phase's runTime and sendInterval are multiplied back the same way.
       timers[index].runTime *= speedMultiplier;
       entries[index].sendInterval *= speedMultiplier;
       index++;
      }
     }
    }
    StringBuilder builder = new StringBuilder();
    // The record starts with the process file name and schedule name when set; savedFileName is
    // then cleared.
    if (AppUtils.isNotEmpty(currentFileName))
    {
     builder.append(currentFileName + "\n");
    }
    if (AppUtils.isNotEmpty(savedFileName))
    {
     builder.append("\uc2dc\uac04\ub300\ubcc4:" + savedFileName + "\n");
     savedFileName = null;
    }
    int index = 0;
    while (true)
    {
     Lane[] processLanes = lanes;
     if (index >= processLanes.length)
     {
      break;
     }
     // Null lanes are skipped. Each remaining lane is disabled and gets back its work time and
     // entry time as set.
     if (processLanes[index] != null)
     {
      // Lanes are also marked disabled.
      processLanes[index].enabled = false;
      Lane[] processLanes1 = lanes;
      processLanes1[index].workTime = processLanes1[index].baseWorkTime;
      Lane[] processLanes2 = lanes;
      processLanes2[index].entryTime = processLanes2[index].baseEntryTime;
     }
     index++;
    }
    clock.reset();
    // The elapsed time is measured in real time from startTime to now.
    long now = endTime = System.currentTimeMillis();
    clock.setTime(now - startTime);
    clock.update();
    String elapsedText = clock.format();
    String message = "\uc791\uc5c5\uc774 \ub05d\ub0ac\uc2b5\ub2c8\ub2e4\n\ucd1d \uc791\uc5c5 \uc2dc\uac04: " + elapsedText;
    builder.append("\ucd1d \uc791\uc5c5 \uc2dc\uac04: " + elapsedText);
    int multiplier2 = speedMultiplier;
    if (multiplier2 > 1)
    {
     // The elapsed time is also converted to 1x: 30 seconds at speed 4 is shown as 120 seconds.
     long scaledElapsed = (endTime - startTime) * multiplier2;
     clock.reset();
     clock.setTime(scaledElapsed);
     clock.update();
     message = message + " (" + speedMultiplier
             + "\ubc30\uc18d)\n\n1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04:\n"
             + clock.format()
             + "\n\n(\uc8fc\uc758! \ubc30\uc18d\uc774 \ube60\ub97c\uc218\ub85d 1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04\uc5d0 \uc624\ucc28\uac00 \uc0dd\uae38 \uc218 \uc788\uc2b5\ub2c8\ub2e4)";
     builder.append(" (" + speedMultiplier
             + "\ubc30\uc18d)\n1\ubc30\uc18d \uae30\uc900 \uc791\uc5c5 \uc2dc\uac04:"
             + clock.format());
    }
    // Frame 0 marks the play button as idle again.
    playButton.frames.setFrame(0);
    messenger.showAlert(message);
    // A timestamp line is appended to the record before it is written.
    StringBuilder builder2 = builder.append("\n\uae30\ub85d \uc2dc\uac04:" + AppUtils.getCurrentTimeText());
    if (resultFile == null)
    {
     // Created on first use under messenger.dataDir and reused after that.
     resultFile = new FileStore(messenger.dataDir, "rescol.dat");
    }
    // The record is appended to the result file, keeping earlier results.
    resultFile.write(builder2.toString(), true);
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

 /** Stops the simulation without recording a result. */
 void stopSimulation()
 {
  // Clears running and, under clockTimer, undoes the speed scaling and restores the lane times
  // like finishSimulation, but writes no result and shows no summary.
  try
  {
   running = false;
   AppUtils.PendingTask timer = clockTimer;
   // With no clockTimer, the times are not scaled again, which keeps repeated calls from
   // multiplying them twice.
   if (timer != null)
   {
    timer.stop();
    clockTimer.release();
    clockTimer = null;
    int multiplier = speedMultiplier;
    // scale the times back to 1x speed
    if (multiplier > 1)
    {
     entryMoveTime *= multiplier;
     exitMoveTime *= multiplier;
     long limit = stopTime;
     if (limit > 0L)
     {
      stopTime = limit * multiplier;
     }
     if (entries != null)
     {
      int index = 0;
      while (true)
      {
       PhaseTimer[] timers = entries;
       if (index >= timers.length)
       {
        break;
       }
       timers[index].runTime *= speedMultiplier;
       entries[index].sendInterval *= speedMultiplier;
       index++;
      }
     }
    }
    // The play button returns to its idle frame.
    playButton.frames.setFrame(0);
    // Each lane gets back its work time and entry time as set, as in finishSimulation.
    for (Lane lane : lanes)
    {
     if (lane != null)
     {
      lane.workTime = lane.baseWorkTime;
      lane.entryTime = lane.baseEntryTime;
     }
    }
   }
   // Interrupting and dropping the thread reference mirrors finishSimulation.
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

 void showDebugInfo(int laneIndex)
 {
  try
  {
   StringBuilder builder = new StringBuilder();
   builder.append("Process Count: " + laneCount + "\n\n");
   builder.append("Monitoring Progress: " + lanes[laneIndex].count + "\n\n");
   builder.append("LimitObjCount: " + limitObjCount + "\n\n");
   builder.append("SelfIndex: " + lanes[laneIndex].index + "\n\n");
   builder.append("maxReady: " + lanes[laneIndex].capacity + "\n\n");
   builder.append("inform: " + lanes[laneIndex].slot + "\n\n");
   int shownCount = 0;
   for (int slotIndex = 0; slotIndex < lanes[laneIndex].gears.length; slotIndex++)
   {
    // Each gear shows O when it holds a unit or X when empty, plus Work and wait for the working
    // and done flags.
    builder.append(slotIndex);
    builder.append(':');
    if (lanes[laneIndex].gears[slotIndex].unit != null)
    {
     builder.append('O');
    }
    else
    {
     builder.append('X');
    }
    if (lanes[laneIndex].gears[slotIndex].working)
    {
     builder.append(" Work");
    }
    if (lanes[laneIndex].gears[slotIndex].done)
    {
     builder.append(" wait");
    }
    builder.append("\n\n");
   }
   if (lanes[laneIndex].queue != null)
   {
    String readyText = lanes[laneIndex].queue.toText();
    builder.append("* ready redballs\n");
    builder.append(readyText);
   }
   builder.append("\n\n* waiting room count: " + lanes[laneIndex].pendingCount + "\n");
   if (entryPool != null)
   {
    builder.append("\n\nSpawned Objs\n\n");
    // A fresh cursor walks the pool from its first entry without disturbing other iteration.
    AppUtils.Cursor cursor = new AppUtils.Cursor();
    while (true)
    {
     // next fills cursor.position for the returned sprite and returns null once the entries run out.
     GameView.Sprite sprite = entryPool.next(cursor);
     if (sprite == null)
     {
      break;
     }
     builder.append(cursor.position);
     builder.append(':');
     if (sprite.hidden)
     {
      builder.append("hide\n");
      continue;
     }
     builder.append("show x:" + sprite.getX() + " , y:" + sprite.getY() + "\n");
     shownCount++;
    }
    builder.append("\nshow count: " + shownCount);
   }
   // The last trace saved by the loop is appended when present.
   if (AppUtils.isNotEmpty(errorTrace))
   {
    builder.append(errorTrace);
   }
   messenger.showAlert(builder.toString());
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 void showHelp()
 {
  try
  {
   // The contact number from getContactNumber is placed in the help text.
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
  // An empty stored number falls back to a fixed default.
  String number = contactNumber;
  return AppUtils.isEmpty(number) ? "5550100100" : number;
 }

 /** Returns the part of {@code text} before the first occurrence of {@code marker}. */
 String truncateBefore(String text, String marker)
 {
  // Copies characters until marker matches at the current index: text "abc|def" with marker "|"
  // gives "abc". Without a match the whole text is returned, and a null argument returns text
  // unchanged.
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

 /** Releases the dialogs, sprites, score displays and bitmaps held by this view. */
 void releaseAll()
 {
  // Each held object is released once and its field set to null, so a second call does nothing
  // more.
  try
  {
   viewFactory = null;
   if (adDialog != null)
   {
    adDialog.release();
    adDialog = null;
   }
   if (actionDialog != null)
   {
    actionDialog.release();
    actionDialog = null;
   }
   if (fileExplorer != null)
   {
    fileExplorer.release();
    fileExplorer = null;
   }
   bitmapLoader = null;
   if (entryPool != null)
   {
    AppUtils.Cursor cursor = new AppUtils.Cursor();
    while (true)
    {
     // Each pooled sprite is released before the pool itself is cleared.
     GameView.Sprite sprite = entryPool.next(cursor);
     if (sprite == null)
     {
      break;
     }
     sprite.release();
    }
    entryPool.clear();
    entryPool = null;
   }
   if (scoreDisplays != null)
   {
    int i = 0;
    while (true)
    {
     if (i >= scoreDisplays.length)
     {
      break;
     }
     // Null slots are skipped. Each released score display is also removed from the array before
     // the array itself is dropped.
     if (scoreDisplays[i] != null)
     {
      scoreDisplays[i].release();
      scoreDisplays[i] = null;
     }
     i++;
    }
    scoreDisplays = null;
   }
   if (processFileList != null)
   {
    processFileList.release();
    processFileList = null;
   }
   if (resultList != null)
   {
    resultList.release();
    resultList = null;
   }
   if (scheduleFileList != null)
   {
    scheduleFileList.release();
    scheduleFileList = null;
   }
   if (entryList != null)
   {
    entryList.release();
    entryList = null;
   }
   if (rootSprite != null)
   {
    rootSprite.release();
    rootSprite = null;
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

			/**
			 * One schedule phase: unitTotal units spread evenly over runTime, with optional
			 * per-process work times in workTimes.
			 */
			class PhaseTimer {
		/**
		 * slotTime keeps the phase time as read for display, while runTime is scaled by
		 * speedMultiplier during a run.
		 */
		public long slotTime;
				public long[] workTimes;
		/**
		 * sentCount counts units sent in this phase; the loop moves on when it reaches unitTotal.
		 */
		public int sentCount;

		public int unitTotal;
		public long lastSendTime;
		/**
		 * runTime divided by unitTotal: a phase of 3600000 ms with 200 units gives 18000 ms
		 * between units.
		 */
		public long sendInterval;
		public long runTime;
				/**
				 * Clears the phase's progress and recomputes sendInterval before each run.
				 */
				void reset() {
			try {
				lastSendTime = 0;
				sentCount = 0;
				// With unitTotal 0 the integer division throws and is caught; lastSendTime and
				// sentCount are already reset and sendInterval keeps its old value.
				sendInterval = runTime / unitTotal;
			} catch (Exception e) {
				e.printStackTrace();				}
		}
		/**
		 * Two lines for the label: the phase time with its unit count, and the first process with
		 * a positive work time, if any. Returns null only when building the array fails.
		 */
		String[] formatStats() {
			String[] lines = null;
			try {
				lines = new String[2];
				TimeFormatter starter = new TimeFormatter();
				starter.setTime(slotTime);
				starter.format();
				lines[0] = starter.getText() + "," + unitTotal + "개";
				if (workTimes != null) {
					// Only the first process with a recorded work time is reported
					for (int i = 0; i < workTimes.length; i++) {
						if (workTimes[i] > 0) {
							starter.reset();
							starter.setTime(workTimes[i]);
							starter.format();
							// Process numbers are 1-based. lines[1] stays null when no process
							// has a positive time.
							lines[1] = (i + 1) + "P," + starter.getText();
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lines;
		}
	}
	/**
	 * A press runs pressAction and a release runs action on the topmost sprite under the point.
	 * The lock on holder is the one the render thread holds while drawing, so touch handling and
	 * drawing do not overlap. The event is always reported as handled.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		try {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			synchronized (holder) {
				try {
					Sprite sprite;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (touchSprites != null) {
							// The last-listed sprite containing the point wins, so one added over
							// others (an overlay) takes the touch; touch order from
							// compactTouchSprites decides which sprite gets the touch.
							for (int i = touchSprites.size - 1; i >= 0; i--) {
								if ((sprite = touchSprites.get(i)) != null && sprite.contains(x, y)) {
									if (sprite.pressAction != null)
										sprite.pressAction.run();
									return true;
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (touchSprites != null) {
							for (int i = touchSprites.size - 1; i >= 0; i--) {
								if ((sprite = touchSprites.get(i)) != null && sprite.contains(x, y)) {
									if (sprite.action != null)
										sprite.action.run();
									return true;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}				} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Moves one sprite to a target point over a given time with periodic tasks, then runs onArrive
	 * with the sprite in slot 1.
	 */
	class ItemMotion {
		private GameView.Sprite sprite;
		private AppUtils.PendingTask xTicker, yTicker;
		private float targetX, targetY;
		private float stepX, stepY;
		private long stepIndex, stepCount;
		public AppUtils.Action onArrive;
		/**
		 * Step period for stepwise moves in milliseconds.
		 */
		private final long baseDuration = 100;
		/**
		 * Stops both tickers and drops the sprite and onArrive with its arguments, so a cancelled
		 * move delivers nothing.
		 */
		public void cancel() {
			try {
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
				}
				if (yTicker != null) {
					yTicker.stop();
					yTicker.release();
				}
				yTicker = null;
				xTicker = null;
				sprite = null;
				if (onArrive != null) {
					if (onArrive.args != null) {
						onArrive.args.clear();
						onArrive.args = null;
					}
					onArrive.listener = null;
					onArrive = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Moves one pixel per tick on each axis; falls back to stepwise moves when ticks would be too short or one axis has no distance
		public void moveTo(GameView.Sprite s, final float x, final float y, final long millis) {
			// Picks the direction on each axis from the sign of the difference, stops any earlier
			// tickers, then runs one ticker per axis, each at its own interval.
			if (s == null) return;
			try {
				sprite = s;
				targetX = x;
				targetY = y;
				final float itemX = s.getX();
				final float itemY = sprite.getY();
				float diffX = 0, diffY = 0;
				final boolean minusXDirection, minusYDirection;
				if (x > itemX) {
					diffX = x - itemX;
					minusXDirection = false;
				} else if (x < itemX) {
					diffX = itemX - x;
					minusXDirection = true;
				} else minusXDirection = false;
				if (y > itemY) {
					diffY = y - itemY;
					minusYDirection = false;
				} else if (y < itemY) {
					diffY = itemY - y;
					minusYDirection = true;
				} else minusYDirection = false;
				// A new move replaces one in progress.
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
					xTicker = null;
				}
				if (yTicker != null) {
					yTicker.stop();
					yTicker.release();
					yTicker = null;
				}
				// Pixels per tick is one, so the interval is the time per pixel: 1000 ms over 200
				// px gives 5 ms; over 2000 px it gives 0 and the move goes stepwise, as does a move
				// along one axis, whose other axis has no pixel to tick.
				final long intervalX = (long) (millis / diffX);
				final long intervalY = (long) (millis / diffY);
				if (intervalX < 1 || intervalY < 1 || diffX == 0 || diffY == 0) {
					moveStepwise(s, x, y, millis);
					return;
				}
				xTicker = new AppUtils.PendingTask();
				final Action action = new Action();
				action.args = new ArgList<Object>();
				action.args.put(0, minusXDirection);
				// The action stores itself in slot 1 so its listener can release it when the axis
				// arrives.
				action.args.put(1, action);
				action.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						synchronized (this) {
							try {
								final boolean minusX = (Boolean) args.get(0);
								if (minusX) sprite.translate(-1, 0);
								else sprite.translate(1, 0);
								// The position is compared exactly; with one-pixel steps it
								// reaches the target only when the start and target differ by a
								// whole number of pixels.
								if (sprite.getX() == targetX && xTicker != null) {
									xTicker.stop();
									xTicker.release();
									xTicker = null;
									final AppUtils.Action action = (AppUtils.Action) args.get(1);
									if (action != null) {
										action.release();
									}
									// Only the axis that finishes second runs onArrive, so it
									// fires once after both arrive.
									if (yTicker == null) {
										if (onArrive != null) {
											if (onArrive.args == null) {
												onArrive.args = new ArgList<Object>();
											}
											onArrive.args.put(1, sprite);
											onArrive.run();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				xTicker.start(intervalX, action);
				yTicker = new AppUtils.PendingTask();
				final Action action2 = new Action();
				action2.args = new ArgList<Object>();
				action2.args.put(0, minusYDirection);
				action2.args.put(1, action2);
				action2.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						synchronized (this) {
							try {
								final boolean minusY = (Boolean) args.get(0);
								if (minusY) sprite.translate(0, -1);
								else sprite.translate(0, 1);
								// The y ticker mirrors the x ticker, and either axis may finish
								// first.
								if (sprite.getY() == targetY && yTicker != null) {
									yTicker.stop();
									yTicker.release();
									yTicker = null;
									final AppUtils.Action action = (AppUtils.Action) args.get(1);
									if (action != null) {
										action.release();
									}
									if (xTicker == null) {
										if (onArrive != null) {
											if (onArrive.args == null) {
												onArrive.args = new ArgList<Object>();
											}
											onArrive.args.put(1, sprite);
											onArrive.run();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				yTicker.start(intervalY, action2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void moveStepwise(GameView.Sprite s, final float x, final float y, final long millis) {
			// Moves the sprite in 100 ms steps. Example: 2000 ms and 300 px give 20 steps of 15
			// px.
			if (s == null) return;
			try {
				sprite = s;
				targetX = x;
				targetY = y;
				float itemX = s.getX();
				float itemY = s.getY();
				float diffX = 0, diffY = 0;
				final boolean minusXDirection, minusYDirection;
				if (x > itemX) {
					diffX = x - itemX;
					minusXDirection = false;
				} else if (x < itemX) {
					diffX = itemX - x;
					minusXDirection = true;
				} else minusXDirection = false;
				if (y > itemY) {
					diffY = y - itemY;
					minusYDirection = false;
				} else if (y < itemY) {
					diffY = itemY - y;
					minusYDirection = true;
				} else minusYDirection = false;
				// Under 100 ms stepCount is 0; the branch below then moves the sprite to the
				// target at once, before the step sizes are used.
				stepCount = (long) (millis / baseDuration);
				stepX = diffX / stepCount;
				stepY = diffY / stepCount;
				stepIndex = 0;
				if (baseDuration > millis) {
					finishMove();
					return;
				}
				xTicker = new AppUtils.PendingTask();
				final Action action = new Action();
				action.args = new ArgList<Object>();
				action.args.put(0, minusXDirection);
				action.args.put(1, minusYDirection);
				action.args.put(2, action);
				action.listener = new TouchListener() {
					@Override
					public void onTouchEvent(final ArgList<Object> args) {
						try {
							// After stepCount ticks the move is finished and the sprite is placed
							// on the exact target.
							if (stepIndex >= stepCount) {
								final AppUtils.Action action = (AppUtils.Action) args.get(2);
								action.release();
								finishMove();
							} else {
								final boolean minusX = (Boolean) args.get(0);
								final boolean minusY = (Boolean) args.get(1);
								int dx = minusX ? -1 : 1;
								int dy = minusY ? -1 : 1;
								// Steps are truncated to whole pixels, so the path may fall short;
								// finishMove covers the rest.
								sprite.translate((int) stepX * dx, (int) stepY * dy);
							}
							stepIndex ++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				xTicker.start(baseDuration, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Stops the ticker, places the sprite on the target and runs onArrive with the sprite in
		 * slot 1.
		 */
		void finishMove() {
			try {
				if (xTicker != null) {
					xTicker.stop();
					xTicker.release();
					xTicker = null;
				}
				sprite.moveTo((int) targetX, (int) targetY);
				if (onArrive != null) {
					if (onArrive.args == null) {
						onArrive.args = new ArgList<Object>();
					}
					onArrive.args.put(1, sprite);
					onArrive.run();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// Rebuilds the list ordered by layer
	public void compactLayerSprites() {
		// Sprites are grouped by layer from 0 up to the largest, keeping their relative order
		// within a layer. A sprite with a negative layer matches no pass and drops out of the
		// list.
		try {
			ArgList<Sprite> oldLayerSprites = layerSprites.copy();
			if (oldLayerSprites == null) return;
			int maxLayer = 0;
			Cursor cursor = new Cursor();
			Sprite sprite;
			while ((sprite = layerSprites.next(cursor)) != null) {
				if (maxLayer < sprite.layer) {
					maxLayer = sprite.layer;
				}
			}
			layerSprites.clear();
			for (int i = 0; i < (maxLayer + 1); i++) {
				cursor = new Cursor();
				while ((sprite = oldLayerSprites.next(cursor)) != null) {
					if (sprite.layer == i) {
						layerSprites.add(sprite);
					}
				}
			}
			oldLayerSprites.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Rebuilds the touch list ordered by touch layer
	public void compactTouchSprites() {
		// Same grouping by touchLayer. onTouchEvent scans from the end, so sprites with higher
		// touchLayer get touches first.
		try {
			int maxLayer = 0;
			Cursor cursor = new Cursor();
			Sprite sprite;
			while ((sprite = touchSprites.next(cursor)) != null) {
				if (maxLayer < sprite.touchLayer) {
					maxLayer = sprite.touchLayer;
				}
			}
			AppUtils.ArgList<Sprite> oldTouchSprites = touchSprites.copy();
			if (oldTouchSprites == null) return;
			touchSprites.clear();
			for (int i = 0; i < (maxLayer + 1); i++) {
				cursor = new Cursor();
				while ((sprite = oldTouchSprites.next(cursor)) != null) {
					if (sprite.touchLayer == i) {
						touchSprites.add(sprite);
					}
				}
			}
			oldTouchSprites.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Size changes need no action here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
	/**
	 * The render thread starts once the surface exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (renderThread != null)
				renderThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Waits for the render thread to end, retrying when the join is interrupted.
		if (renderThread != null) {
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}
	/**
	 * Integer percentage of a value: percent(1080, 55) is 594, rounded down.
	 */
	public int percent(int i, int target) {
		return (i * target) / 100;
	}
	/**
	 * Clears rendering, waits for the render thread to end and drops it, so startRendering can
	 * build a new one.
	 */
	public void stopRendering() {
		if (renderThread == null) return;
		rendering = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		renderThread = null;
	}
	/**
	 * Builds a new render thread if none exists; it starts now only when the surface is valid,
	 * otherwise surfaceCreated starts it.
	 */
	public void startRendering() {
		try {
			rendering = true;
			if (renderThread == null) {
				renderThread = new RenderThread(holder);
				if (holder.getSurface().isValid()) {
					renderThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Draws layerSprites to the surface in a loop until rendering turns false, waiting on itself
     * while paused.
     */
    class RenderThread extends Thread {
        boolean paused = false;

        public RenderThread(SurfaceHolder surfaceHolder) {
            // The holder is stored on the outer view, the lock shared with touch handling.
            SimulSurfaceView.this.holder = surfaceHolder;
        }

        /**
         * notify wakes a thread waiting while paused so it sees the new state.
         */
        public void setPaused(boolean paused2) {
            if (paused2 != this.paused) {
                this.paused = paused2;
                synchronized (this) {
                    notify();
                }
            }
        }

        /**
         * The notify lets a paused thread leave wait(), see rendering == false and end the loop.
         */
        public void requestStop() {
            // Ends the render loop at its next check.
            SimulSurfaceView.this.rendering = false;
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            Canvas canvas = null;
            // Each frame locks the canvas, draws under the holder lock and posts the canvas in
            // finally, so a failed draw still posts.
            while (SimulSurfaceView.this.rendering) {
                try {
                    // lockCanvas may return null, and drawSprites then draws nothing.
                    canvas = SimulSurfaceView.this.holder.lockCanvas();
                    synchronized (SimulSurfaceView.this.holder) {
                        // Stopped while waiting for the canvas: post it and end the thread.
                        if (!SimulSurfaceView.this.rendering) {
                            return;
                        }
                        // While paused the canvas is still locked and posted, only without
                        // drawing.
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
                // A paused thread waits here until setPaused or requestStop calls notify.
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
         * Walks layerSprites with the shared drawCursor from position 0. Sprites flagged for
         * removal are taken out; animating sprites are updated and drawn, the rest drawn
         * statically.
         */
        public void drawSprites(Canvas canvas) {
            if (canvas != null) {
                try {
                    if (SimulSurfaceView.this.layerSprites != null) {
                        SimulSurfaceView.this.drawCursor.position = 0;
                        while (true) {
                            GameView.Sprite sprite = SimulSurfaceView.this.layerSprites.next(SimulSurfaceView.this.drawCursor);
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

    /**
     * A row of digit cells showing a number through frames of a digit sheet.
     */
    class ScoreDisplay {
        private AppUtils.Cursor cursor;
        private AppUtils.ArgList<DigitCell> digits;
        private int[] digitValues;
        private int offsetX;
        private int offsetY;
        AppUtils.ArgList<GameView.Sprite> outputSprites;
        private int totalWidth;

        /**
         * One digit cell: a sprite on a sheet of cellSize frames, where frames 0 to 9 show digits
         * and 10 and 11 the two characters handled by setFrame(char).
         */
        class DigitCell {
            private final int cellSize = 12;
            GameView.Sprite sprite;

            public DigitCell(GameView.Sprite parent, int width, int height, int colour) {
                int sheet = R.drawable.nums;
                // Blue uses its own sheet; any other colour uses the default sheet.
                if (colour == Color.BLUE) {
                    sheet = R.drawable.nums_blue;
                }
                try {
                    this.sprite = new GameView.Sprite(sheet, width * cellSize, height, cellSize, 1, null);
                    // A new cell starts on frame 0.
                    this.sprite.frames.setFrame(0);
                    if (parent != null) {
                        parent.addChild(this.sprite);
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

            /**
             * The sprite leaves the output list before it is released.
             */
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

            public void moveTo(int x, int y) {
                try {
                    if (this.sprite != null) {
                        this.sprite.moveTo(x, y);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Width is 0 for a cell without a sprite or frames.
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
                        ScoreDisplay.this.outputSprites.add(this.sprite);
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

            public void setFrame(int frame) {
                try {
                    if (this.sprite != null && this.sprite.frames != null) {
                        this.sprite.frames.setFrame(frame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void setFrame(char c) {
                try {
                    if (this.sprite != null && this.sprite.frames != null) {
                        // The tilde selects frame 10 and the other recognised character frame 11;
                        // any other character leaves the frame unchanged.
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
             * A cell with no sprite, or one flagged for removal, counts as done.
             */
            public boolean isDone() {
                try {
                    if (this.sprite == null || this.sprite.shouldRemove()) {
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
         * Builds cellCount cells, each cellWidth wide and cellHeight high, in colour. totalWidth is
         * cellCount * cellWidth, so 5 cells of 12 give 60. When parent is non-null, every cell's
         * sprite is attached to it as a child.
         */
        public ScoreDisplay(int cellCount, GameView.Sprite parent, int cellWidth, int cellHeight, int colour, AppUtils.ArgList<GameView.Sprite> outputList) {
            // Cells are created in order, so cell 0 is the leftmost once layout runs.
            try {
                this.outputSprites = outputList;
                this.digits = new AppUtils.ArgList<>(cellCount);
                this.cursor = new AppUtils.Cursor();
                this.digitValues = new int[cellCount];
                this.totalWidth = 0;
                for (int k = 0; k < cellCount; k++) {
                    DigitCell cell = new DigitCell(parent, cellWidth, cellHeight, colour);
                    this.digits.add(cell);
                    this.totalWidth += cellWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each cell is released, then the list is cleared and dropped, so later calls find no
         * digits.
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

        /**
         * An index without a cell is ignored.
         */
        public void setDigit(int index, int digit) {
            try {
                if (this.digits != null) {
                    DigitCell cell = this.digits.get(index);
                    if (cell != null) {
                        cell.setFrame(digit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the magnitude of number as a fixed-width decimal into digitCount cells starting at
         * cell position, padding with leading zeros. For example, setNumber(407, 5, 0) fills
         * digitValues with 7,0,4,0,0 and cells 0 to 4 show 0,0,4,0,7. Higher digits that do not fit
         * are dropped, so 123456 in five cells shows 23456. digitCount must not exceed the cell count given to the
         * constructor.
         */
        public void setNumber(int number, int digitCount, int position) {
            // The magnitude is used, so -42 shows as 42; all slots are cleared first, so unused
            // ones show 0.
            try {
                if (number < 0) {
                    number *= -1;
                }
                for (int k = 0; k < this.digitValues.length; k++) {
                    this.digitValues[k] = 0;
                }
                // Decimal digits, least significant first.
                for (int k = 0; k < digitCount; k++) {
                    this.digitValues[k] = number % 10;
                    // For a non-negative number this equals number / 10, because the digit is
                    // subtracted first.
                    number = (number - this.digitValues[k]) / 10;
                    if (number == 0) {
                        break;
                    }
                }
                // Reads the slots from the highest down, so the most significant digit lands in
                // cell position and the following digits run to the right.
                for (int k = digitCount - 1; k >= 0; k--) {
                    setDigit(position, this.digitValues[k]);
                    position++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Places cells left to right from (x, y), moving right by each cell's frame width. A cell
         * with no sprite has width 0, so the next cell lands at the same x.
         */
        public void layout(int x, int y) {
            // The position is kept in offsetX and offsetY.
            try {
                if (this.digits != null) {
                    this.offsetX = x;
                    this.offsetY = y;
                    this.cursor.position = 0;
                    while (true) {
                        DigitCell cell = this.digits.next(this.cursor);
                        if (cell == null) {
                            break;
                        }
                        cell.moveTo(x, y);
                        x += cell.getWidth();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds every cell sprite to the output list given to the constructor, which makes them
         * drawn.
         */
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

        /**
         * Shows every cell by clearing its hidden flag.
         */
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

    /**
     * One gear of a lane. It holds a unit while its work timer runs; working and done tell the
     * loop whether it is busy, finished or idle.
     */
    class Note {
        /**
         * done is set when the work timer finished and the unit still waits to move; the loop
         * clears it after moving the unit.
         */
        public boolean done;
        private AppUtils.DelayedAction workTimer;
        public GameView.Sprite sprite;
        /**
         * Counts tickAction firings; reset when work finishes.
         */
        private int tickCount;
        private AppUtils.PendingTask ticker;
        public AppUtils.Action onDone;
        public Lane lane;
        public boolean working;
        private AppUtils.Action tickAction;
        /**
         * The unit on this gear, or null when the gear is free.
         */
        public GameView.Sprite unit;

        /**
         * tickAction only counts ticks.
         */
        public Note(Lane lane) {
            try {
                this.lane = lane;
                this.tickAction = new AppUtils.Action();
                this.tickAction.listener = new AppUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                        // Counts each firing of tickAction. startWork's finish handler resets it
                        // to 0.
                        Note.this.tickCount++;
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Releases timers, sprite and actions, then drops the lane and unit references.
         */
        public void release() {
            try {
                if (this.ticker != null) {
                    this.ticker.release();
                    this.ticker = null;
                }
                if (this.workTimer != null) {
                    this.workTimer.release();
                    this.workTimer = null;
                }
                if (this.sprite != null) {
                    this.sprite.release();
                    this.sprite = null;
                }
                if (this.onDone != null) {
                    this.onDone.release();
                    this.onDone = null;
                }
                if (this.tickAction != null) {
                    this.tickAction.release();
                    this.tickAction = null;
                }
                this.lane = null;
                this.unit = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Schedules tickAction after 1000 ms and workTimer after lane.workTime. When workTimer
         * finishes, both are released, tickCount is reset, and onDone starts with unit in args
         * slot 1. lane must still be set, because release() clears it.
         */
        public void startWork(GameView.Sprite target) {
            // The unit is stored before the timers start, so the finish handler passes it on.
            try {
                this.unit = target;
                this.workTimer = new AppUtils.DelayedAction();
                this.workTimer.finishListener = new AppUtils.FinishListener() {
                    @Override
                    public void onFinish(AppUtils.ArgList<Object> args) {
                        synchronized (this) {
                            try {
                                if (Note.this.ticker != null) {
                                    Note.this.ticker.release();
                                    Note.this.ticker = null;
                                }
                                if (Note.this.workTimer != null) {
                                    Note.this.workTimer.release();
                                    Note.this.workTimer = null;
                                }
                                Note.this.tickCount = 0;
                                if (Note.this.onDone != null) {
                                    if (Note.this.onDone.args == null) {
                                        Note.this.onDone.args = new AppUtils.ArgList<>();
                                    }
                                    Note.this.onDone.args.put(1, Note.this.unit);
                                    Note.this.onDone.run();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                this.ticker = new AppUtils.PendingTask();
                // The tick task runs every 1000 ms, and workTimer finishes after the lane's
                // workTime, already divided by speedMultiplier.
                this.ticker.start(1000L, this.tickAction);
                this.workTimer.run(this.lane.workTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One process lane: times as set and as used in a run, waiting capacity, gears and the queue
     * of units waiting for a gear.
     */
    class Lane {
        /**
         * Waiting places; hasCapacity compares count with it, and the queue is built with this
         * size.
         */
        public int capacity;
        /**
         * Units reserved for or waiting in this lane; raised when a unit is sent toward it and
         * lowered when a gear takes one without a refill.
         */
        public int count;
        public long baseWorkTime;
        /**
         * Set to false by finishSimulation.
         */
        public boolean enabled;
        /**
         * The slot used to find this lane in lanes; dialogs show it plus 1 as the process number.
         */
        public int slot;
        public int index;
        public AppUtils.BoundedQueue<GameView.Sprite> queue;
        public long baseEntryTime;
        public long entryTime;
        public long workTime;
        public int gearCount;
        public GameView.Sprite sprite;
        public Note[] gears;
        /**
         * Units that arrived while the queue was full, hidden and parked at (0, 0) until the loop
         * moves one back into the queue.
         */
        public int pendingCount;

        /**
         * Each gear is released and its slot cleared, then the array is dropped.
         */
        public void releaseGears() {
            try {
                if (this.gears != null) {
                    for (int i = 0; i < this.gears.length; i++) {
                        if (this.gears[i] != null) {
                            this.gears[i].release();
                            this.gears[i] = null;
                        }
                    }
                    this.gears = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * All times, counts and capacity start at zero; the sprite, queue and gears are set later.
         */
        public Lane() {
        }

        /**
         * The given work and entry times set both the times as set (baseWorkTime, baseEntryTime) and
         * those of the run (workTime, entryTime).
         */
        public Lane(long workTime, int gearCount, int capacity, int slot, long entryTime) {
            this.workTime = workTime;
            this.baseWorkTime = workTime;
            this.gearCount = gearCount;
            this.capacity = capacity;
            this.slot = slot;
            this.baseEntryTime = entryTime;
            this.entryTime = entryTime;
        }

        /**
         * pendingCount is reset here, and the gears are released last through releaseGears.
         */
        public void release() {
            // The sprite is released, the queue emptied and dropped, and the gears released.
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
                releaseGears();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the lane's lock while reading; a capacity of 0 makes it false.
         */
        public boolean hasCapacity() {
            synchronized (this) {
                return this.count < this.capacity;
            }
        }

        /**
         * True when no queue exists yet or the queue still has free room. It returns false when the
         * queue is full or an exception occurs.
         */
        public boolean hasQueueRoom() {
            // A missing queue counts as room because addSprite creates one on first use.
            try {
                if (this.queue == null) {
                    return true;
                }
                int size = this.queue.size();
                if (this.queue.capacity - size > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Adds an arriving unit to the queue, creating it with capacity if needed. When the queue
         * refuses, the unit is hidden, parked at (0, 0) and counted in pendingCount. A null sprite
         * is ignored.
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
            // cell 0 of scoreDisplays[1].
            synchronized (this) {
                try {
                    if (i == SimulSurfaceView.this.laneCount - 1) {
                        if (sprite != null) {
                            SimulSurfaceView.this.completedCount++;
                            sprite.hidden = true;
                            sprite.moveTo(0, 0);
                            SimulSurfaceView.this.scoreDisplays[1].setNumber(SimulSurfaceView.this.completedCount, 5, 0);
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
