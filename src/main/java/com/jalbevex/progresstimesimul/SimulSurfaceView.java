package com.jalbevex.progresstimesimul;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Surface view for the process-time simulator. It registers itself as its own SurfaceHolder
 * callback and shares the screen size and resources through the Messenger singleton.
 */
public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/* ==============================================================
	 * Core
	 * ============================================================== */
	
	private SurfaceHolder holder;
	Thread loopThread;
	
	public RenderThread renderThread;
	Messenger messenger;
	FileExplorerActivity context;
	int screenWidth, screenHeight, processedTotal;
	private int contentHeight;
	
	AppUtils.Cursor bufferQueueA,bufferQueueB;  
	ScoreDisplay[] animationLanes;
	
	Lane[] lanes; int laneCount;  boolean hasValues;
	boolean running2 = true;
	StatsRecord[] entries;  boolean finished;
	int frameCount, frameCount2;
	
	/* ==============================================================
	 * View
	 * ============================================================== */
	
    // 스프라이트
    AppUtils.ArgList<GameView.Sprite> layerSprites;
    AppUtils.ArgList<GameView.Sprite> itemList;
    
    GameView.Sprite anchorButton
    ,chartHost
    ,spriteFactory
    ,focusedSprite;
    
    AppUtils.ResultListView backgroundImage
	,bitmapHolder
	,hudLayer;
	
	ViewFactory viewFactory;
	AppUtils.BitmapLoader bitmapLoader;

	/* ==============================================================
	 * 상태 / 변경될 수 있는 값
	 * ============================================================== */
	
	private int unitCount = 1;
	private int speedMultiplier = 1;
	private int phaseIndex;
	private int completedCount;
	long startTime, elapsedTime, elapsedMillis; 
	
	boolean paused, running;
	
	/* ==============================================================
	 * Anim
	 * ============================================================== */
	
	long animationDuration, animDuration, zeroOffset;
	int iconWidth, iconHeight;
	
	ActionDialog dialogView
	,actionDialog;
	
	/* ==============================================================
	 * Data / 참조/설정 값/ 
	 * ============================================================== */
	
	String errorTrace;
	AppUtils.PendingTask layoutParams;
	AppUtils.TimeFormatter clock;
	
	String boardText,
	contactNumber,
	currentFileName,
	savedFileName;
	
	AppUtils.ResultListView pathCacheMap;
    FileExplorerView audioPlayer;
    FileStore resultFile;
    
    SpritePool<GameView.Sprite> entryPool;
    int iconCacheSize;
    
    /**
     * Pool whose acquire hands out the first free sprite in the backing array and marks it taken.
     */
    class SpritePool<T> extends AppUtils.ArgList<T>
    {
    	public SpritePool()
    	{
    		size=0;
    	}
    	/**
    	 * A count below 1 returns before any array is allocated, so the pool has no slots to hand
    	 * out.
    	 */
    	public SpritePool(int count)
    	{
    		try
    		{
    			size=0;
    			if(count<1) return;
    			
    			items = new Object[count];
    		}catch(Exception ex){ex.printStackTrace();}
    	}
    	/**
    	 * Scans in index order and skips null slots. The first sprite with available set is
    	 * flipped to unavailable before it is returned, so it is never handed out twice until
    	 * something sets available again. Returns null when there is no array or no free sprite.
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
            			GameView.Sprite o = (GameView.Sprite)items[i]; 
                        if (o.available) 
                        {
                            o.available = false;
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
		super(context);
		
		// Everything below runs in one try block. An exception part way through leaves the later
		// sprites, listeners and icon sizes unset.
		try 
		{
			holder = getHolder();
			holder.addCallback(this);

			messenger = Messenger.getInstance();
			messenger.resources = context.getResources();
			// The default display's size is stored both here and on the Messenger, and ready is
			// raised only after both values are written.
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			messenger.screenWidth = screenWidth = size.x;
			messenger.screenHeight = screenHeight = size.y;
			messenger.ready = true;

			// The activity passed as parent, not the Context argument, is what the dialogs and the
			// file chooser use.
			this.context = parent;
			
			bufferQueueA = new AppUtils.Cursor();
			bufferQueueB = new AppUtils.Cursor();
			layerSprites = new AppUtils.ArgList<GameView.Sprite>();
			itemList = new AppUtils.ArgList<GameView.Sprite>();
			bitmapLoader = new AppUtils.BitmapLoader();
			viewFactory = new ViewFactory(this.context);
			contentHeight = 50; 
			
			System.gc(); // 가비지 컬렉션 실행	
			spriteFactory=new GameView.Sprite(R.drawable.bg, screenWidth, screenHeight);
			spriteFactory.attach(layerSprites,itemList);
			spriteFactory.layer = 10;
			spriteFactory.setBorder(3.0f, Color.BLACK);
			spriteFactory.label = new AppUtils.TextLabel("작업 공정 시간 계산기 ver1.11");
			spriteFactory.offsetX = percent(screenWidth, 55);
			spriteFactory.offsetY = percent(screenHeight, 84);
			layerSprites.add(spriteFactory);
			
			animationDuration = 2000L;
			animDuration = 4000L;
		    zeroOffset = 0L;
		    // The guard keeps zero from being used as a divisor. With zeroOffset at 0 the
		    // durations stay at 2000 and 4000.
		    if(zeroOffset>0)
		    {
		        animationDuration = 2000L / zeroOffset;
		        animDuration = 4000L / zeroOffset;
		    }
		    
			anchorButton=spriteFactory.addChild(R.drawable.btn_abacus_stopwatch, percent(screenWidth, 40), percent(screenHeight,9), 2);
			anchorButton.setPosition(percent(screenWidth, 1), percent(screenHeight, 87));
			
			// Each tap releases any open dialog before building a new one, so this view holds at
			// most one actionDialog at a time.
			anchorButton.setOnTouchListener(new AppUtils.TouchListener() 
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
            			
            			actionDialog = new ActionDialog(SimulSurfaceView.this.context); 
        				View vid1,vid2;
        				Button btn;
        				
        	            vid1 = viewFactory.createLabel("작업 단위의 개수를 입력하세요");           	            
        	            vid2 = viewFactory.createInputField(" [ 개수 입력 칸 ]");
        	            
        	            btn = viewFactory.createButton("개수 저장");                
        	            btn.setOnClickListener(new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        	                	try 
        	                	{                    	 
        	        				// The first dialog argument is normalised to digits before
        	        				// parsing. Only counts above zero are accepted, and zero and
        	        				// negatives leave the settings unchanged.
        	        				String numberText = AppUtils.normalizeDigits((String)actionDialog.getArgs().get(0));
        	        				int units = AppUtils.parseCount(numberText);
        	        				
        	        				if(units>0)
        	        				{
        	        					if(actionDialog!=null)
        	        					{
        	        						actionDialog.release();
        	        						actionDialog=null;
        	        					}
        	        					
        	        					// The wheel value and elapsedMillis are reset along with
        	        					// the unit count, so time from the old count does not
        	        					// carry over. The toast reads unitCount after
        	        					// setUnitCount, so it shows the stored value.
        	        					if(anchorButton!=null && anchorButton.wheel!=null) anchorButton.wheel.setValue(0);
        	        					setUnitCount(units);
        	        					elapsedMillis = 0L;
            	                    	messenger.showToast(unitCount + "개로 설정하였습니다");            					 
        	        				}
        	        				else messenger.showToast("실패: 0보다 낮은 숫자는 입력할 수 없습니다");
                	                    
        	        			} catch (Exception ex) {ex.printStackTrace();}
        					}
        	                	
        	     		});

        	            actionDialog.closeAction=new AppUtils.Action();
        	            // Closing the count dialog opens a second dialog that asks for the total
        	            // work time.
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
              	        			
              	        			actionDialog = new ActionDialog(SimulSurfaceView.this.context); 
              	    				View vid1,vid2;
              	    				Button btn;
              	    				
              	    	            vid1 = viewFactory.createLabel("작업할 전체 시간을 입력하세요");           	            
              	    	            vid2 = viewFactory.createInputField(" [ 시간 입력 칸 ]");
              	    	            btn = viewFactory.createButton("입력한 시간 저장");  
              	    	            btn.setOnClickListener(new View.OnClickListener() {
              	    					@Override
              	    					public void onClick(View v) {
              	    	                	try 
              	    	                	{    
              	    	                		// The arguments are taken before the dialog is
              	    	                		// released and the field nulled, because the later
              	    	                		// lines no longer go through actionDialog.
              	    	                		AppUtils.ArgList<Object> actionArgs=actionDialog.getArgs();
                                     
		                                        if(actionDialog!=null)
		                  	    				{
		                  	    					actionDialog.release();
		                  	    					actionDialog=null;
		                  	    				}
		                  	    	            
		                  	    				final String inputTime=(String)actionArgs.get(0);
		                  	    				// When per-slot entries already exist, the user
		                  	    				// chooses. Keeping them calls loadSchedule with
		                  	    				// true, and deleting them calls it with false. With
		                  	    				// no entries the input is always loaded with false.
		                  	    				if(entries!=null)
		                  	    				{
		                  	    					ActionDialog confirmDialog = new ActionDialog(SimulSurfaceView.this.context);
		                  		    			   	confirmDialog.keepAction=new AppUtils.Action();  		    			   	
		                  		    			   	confirmDialog.keepAction.args=new AppUtils.ArgList<Object>();
		                  		    			   	// The input text travels in each action's own args,
		                  		    			   	// because the input dialog is already released when
		                  		    			   	// these listeners run.
		                  		    			   	confirmDialog.keepAction.args.add(inputTime);
		                  		    			   	
		                  		    			   	confirmDialog.keepAction.listener = new AppUtils.TouchListener() 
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
              	    	            // alternate file chooser.
              	    	            actionDialog.extraAction.listener = new AppUtils.TouchListener() 
              	 	        	    {
						        		@Override
						        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
						        		{
						        			try 
						        			{
						        				messenger.showToast(".tsp 파일을 선택해주세요");
						        				SimulSurfaceView.this.context.openFileChooserAlt(false);
						                	} catch (Exception ex) {ex.printStackTrace();}
						        		}		     				
						        	};
              	    	            
              	    	            actionDialog.closeAction = new AppUtils.Action();
              	    	            // Closing the time dialog calls refreshEntries with null for
              	    	            // both arguments.
              	    	            actionDialog.closeAction.listener = new AppUtils.TouchListener() 
             	 	        	    {
						        		@Override
						        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
						        		{
						        			try 
						        			{
						        				refreshEntries(null,null);
						                	} catch (Exception ex) {ex.printStackTrace();}
						        		}		     				
						        	};
              	    	            
              	    	            actionDialog.show(true,R.drawable.icon_stopwatch, null, "[ 닫 기 ]", "시간대별 설정", "외부 시간대별", new View[]{vid1, vid2, btn});
              	        		} catch (Exception ex) {ex.printStackTrace();}
              	        	}		     				
              	        };
              	        
        	    		// The extra button that opens boardText is offered only when the wheel is
        	    		// in mode 1 and boardText passes AppUtils.isValidPath. Otherwise the
        	    		// dialog is shown with no extra button.
        	    		if(anchorButton!=null && anchorButton.wheel!=null && anchorButton.wheel.mode==1 && AppUtils.isValidPath(boardText))
        	    		{ 	        				
        	        		actionDialog.extraAction = new AppUtils.Action();
        	        		actionDialog.extraAction.listener = new AppUtils.TouchListener() {
        	        		@Override
        	        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
        	        		{
        	        			try 
        	        			{
        	        				messenger.openFile(boardText); 
        	        				
        	            		} catch (Exception ex) {ex.printStackTrace();}
        	            	}
   
        	        		};			 
        	        		actionDialog.show(false,R.drawable.redball,null, "[ 닫 기 ]", "시간 작업", "시간대별 정보", new View[]{vid1, vid2, btn});
        	        		
        	    		}
        	    		else actionDialog.show(false,R.drawable.redball, null, "[ 닫 기 ]", "시간 작업", null, new View[]{vid1, vid2, btn});  

        			} catch (Exception ex) {ex.printStackTrace();}
            	}
            });
            
            GameView.Sprite spr;
            spr =spriteFactory.addChild(R.drawable.btn_help, percent(screenWidth, 15), percent(screenHeight, 10));
    		spr.setPosition(percent(screenWidth, 60), percent(screenHeight, 85));
			spr.setOnTouchListener(new AppUtils.TouchListener() 
            {
				@Override
        		public void onTouchEvent(final AppUtils.ArgList<Object> args) 
            	{
            		try 
            		{            			
            			showHelpDialog();
                        
            		} catch (Exception ex) {ex.printStackTrace();}
            	}		     				
            });
			
			showSaveButton();

			iconWidth = percent(screenWidth, 7);
			iconHeight = percent(screenHeight, 6);
			
			compactLayerSprites();
			compactTouchSprites();
			
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks. Returns null for a null stream or when any
	 * read fails. The caller keeps ownership of the stream, because it is not closed here.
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

}
