package com.jalbevex.progresstimesimul;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SimulSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	Messenger messenger;
	int iconWidth;
	int iconHeight;
	String boardText;
	String savedFileName;
	long elapsedMillis;
	AppUtils.BitmapLoader bitmapLoader;
	GameView.Sprite anchorButton;
	long animationDuration;
	PhaseTimer entries[];
	private int unitCount=1;
	AnimationLane animationLanes[];
	ButtonPanel lanes[];
	AppUtils.ResultListView bitmapHolder;
	/** Number of sprites sent so far */
	int processedTotal;
	SpritePool<GameView.Sprite>entryPool;
	public void importPrcFile(AppUtils.PickedFile[] smplwns) {
		try{
			if(smplwns==null)
				messenger.showToast("\ucde8\uc18c: PRC \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(smplwns.length!=1)
				messenger.showToast("\ucde8\uc18c: 1\uac1c\uc758 PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
			else if(smplwns[0]==null)
				messenger.showToast("\ucde8\uc18c: PRC \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(AppUtils.checkExtension(smplwns[0].extension,"PRC")){
				byte[]buf=readAllBytes(smplwns[0].stream);
				// A null buffer stops the import before anything is written.
				if(buf==null)
					messenger.showToast("\ucde8\uc18c: \ube44\uc5b4\uc788\ub294 PRC \ud30c\uc77c\uc785\ub2c8\ub2e4");
				else{
					// Every import is written to the same fixed name, overwriting the previous
					// copy; a blank result means the save succeeded, and anything else is shown as
					// a notice.
					String s=AppUtils.saveBytes(true,buf,messenger.baseDir,"fromex.prc",0L);
					if(AppUtils.isBlank(s))
						loadProcess(messenger.baseDir+"fromex.prc");
					else
						messenger.showNotice(s);
				}
			}else
				messenger.showToast("\ucde8\uc18c: PRC \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
			messenger.showError(e,4000);
		}
	}
	public void importTspFile(AppUtils.PickedFile[] smplwns) {
		try{
			if(smplwns==null)
				messenger.showToast("\ucde8\uc18c: TSP \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(smplwns.length!=1)
				messenger.showToast("\ucde8\uc18c: 1\uac1c\uc758 TSP \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
			else if(smplwns[0]==null)
				messenger.showToast("\ucde8\uc18c: TSP \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
			else if(AppUtils.checkExtension(smplwns[0].extension,"TSP")){
				byte[]buf=readAllBytes(smplwns[0].stream);
				if(buf==null)
					messenger.showToast("\ucde8\uc18c: \ube44\uc5b4\uc788\ub294 TSP \ud30c\uc77c\uc785\ub2c8\ub2e4");
				else{
					String s=AppUtils.saveBytes(true,buf,messenger.baseDir,"fromex.tsp",0L);
					if(AppUtils.isBlank(s)){
						String ss[]=AppUtils.readLines(messenger.baseDir+"fromex.tsp");
						if(ss==null)
							messenger.showMessage(9372);
						else{
							// The file needs at least two lines here; with fewer, the index throws
							// and the outer catch reports it through showError.
							FileStore fs=new FileStore(ss[0],ss[1]);
							AppUtils.TextLabel excg=fs.loadEntries();
							if(excg==null)
								messenger.showToast("\uc800\uc7a5\ub41c \ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
							else{
								// The extra row goes in at index 0, so each loaded entry sits one
								// position later in the list passed on.
								excg.insertItem(0,"<\ud56d\ubaa9 \ucd94\uac00>");
								ss=excg.getItems();
								// The previous holder is released and cleared before the new
								// entries are shown, so it is released only once.
								AppUtils.ResultListView rmj=bitmapHolder;
								if(rmj!=null){
									rmj.release();
									bitmapHolder=null;
								}
								savedFileName=smplwns[0].name;
								refreshEntries(ss,null);
							}
						}
					}else
						messenger.showNotice(s);
				}
			}else
				messenger.showToast("\ucde8\uc18c: TSP \ud30c\uc77c\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
			messenger.showError(e,4000);
		}
	}
	/** Parses a stop-time schedule; when keepEntries is set and entries exist, they are kept. */
	void loadSchedule(String format,boolean keepEntries){
		try{
			if(AppUtils.isEmpty(format)){
				messenger.showToast("\uc2e4\ud328: \uc544\ubb34\uac83\ub3c4 \uc785\ub825\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4");
				return;
			}
			AppUtils.TimeFormatter snp=new AppUtils.TimeFormatter();
			// A non-null result is an error message, and the method returns before any state
			// changes.
			String s=snp.format(format);
			if(s!=null){
				messenger.showNotice(s);
				return;
			}
			GameView.Sprite b=anchorButton;
			// Each successful parse advances the anchor counter by one.
			if(b!=null&&b.counter!=null)
				b.counter.advance(1);
			showStatusText(snp.getResult());
			snp.close();
			elapsedMillis=snp.totalMillis;
			// When there are no existing entries, keepEntries is forced to false, so the plain
			// success toast is shown instead of the longer message.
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
				messenger.showToast("\uc131\uacf5: \uc791\uc5c5 \uc911\ub2e8 \uc2dc\uac04\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	void setUnitCount(int uc){
		try{
			// This is assigned first so the new count holds even if updating the label throws.
			unitCount=uc;
			if(anchorButton.label==null){
				anchorButton.setStroke(4.0f,Color.BLUE);
				anchorButton.label=new AppUtils.TextLabel(unitCount+"\uac1c");
				layoutItem(anchorButton);
			}else{
				anchorButton.label.clear();
				anchorButton.label.setText(0,unitCount+"\uac1c");
			}
			// Changing the unit count discards the board text, the saved name and all entries.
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
		try{
			if(b==null||b.icon==null)
				return;
			b.targetX=b.getX();
			// For example, a y of 100 with a margin of 8 gives a target y of 84.
			b.targetY = b.getY() - (int) (b.getMargin() * 2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	void showStatusText(String s){
		try{
			// Null or empty text falls back to a default label.
			if(AppUtils.isEmpty(s))
				s="\uc2dc\uac04\ub300\ubcc4";
			if(anchorButton.label==null){
				anchorButton.setStroke(4.0f,Color.BLUE);
				anchorButton.label=new AppUtils.TextLabel(s);
				layoutItem(anchorButton);
			}else
				anchorButton.label.setText(0,s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	class SpritePool<T> extends AppUtils.ArgList<T>{
		public SpritePool(int mnumber) {
			try{
				count=0;
				// A capacity below 1 leaves items null, so acquire always returns null.
				if(mnumber<1)
					return;
				items=new Object[mnumber];
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public SpritePool() {
			count=0;
		}
		/** Returns the first available pooled sprite and marks it as in use */
		public GameView.Sprite acquire(){
			try{
				if(items==null)
					return null;
				for(int i=0;i<items.length;i++){
					if(items[i]!=null){
							GameView.Sprite kr=(GameView.Sprite)items[i];
							if(kr.available)
							{
							kr.available=false;
							return kr;
							}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
	/** Reuses a free pooled sprite, or creates a new one and adds it to the pool */
	GameView.Sprite obtainItem(){
		GameView.Sprite kr=null;
		try{
			if(entryPool!=null)
				kr=entryPool.acquire();
			if(kr!=null)
				return kr;
		}catch(Exception e){
			e.printStackTrace();
			return kr;
		}
		try{
			Bitmap bitmap=null;
			if(bitmapLoader!=null)
				bitmap=bitmapLoader.loadBitmap(R.drawable.redball,iconWidth,iconHeight);
			if(anchorButton!=null)
				kr=anchorButton.createSprite(bitmap,iconWidth,iconHeight,1);
		}catch(Exception e){
			e.printStackTrace();
			return kr;
		}
		try{
			// A newly created sprite joins the pool so it can be handed out again once it is
			// marked available.
			if(entryPool!=null)
				entryPool.add(kr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return kr;
	}
	void startAnimation(){
		try{
			GameView.Sprite kr=obtainItem();
			kr.setPosition(0,0);
			if(kr.motion==null){
				kr.motion=new ItemMotion();
				kr.motion.onArrive=new AppUtils.ActionSlot();
			}
			// The listener is replaced on every start, so a reused sprite never keeps the arrival
			// handler from an earlier run.
			kr.motion.onArrive.listener=new AppUtils.Action(){
				@Override
				public void onTouchEvent(AppUtils.ArgList<Object> ar)
				{
					try{
						GameView.Sprite kr=(GameView.Sprite)ar.getArg(1);
						lanes[0].addSprite(kr);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			// This marks the sprite in use whether it came from acquire or was newly created.
			kr.available=false;
			kr.motion.moveTo(kr,lanes[0].sprite.getX(),lanes[0].sprite.getY(),animationDuration);
			// The pre-increment means the displayed count already includes this sprite.
			animationLanes[0].setNumber(++processedTotal,5,0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
