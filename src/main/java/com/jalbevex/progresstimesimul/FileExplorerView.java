/*
 * Shows a file picker made of an Android path label and ListView, placed over a sprite-based game
 * screen. Call configure first to set the parent sprite and text style, then open. open looks
 * under /storage/ for a volume-ID-shaped folder. If one is found, two tappable sprites let the
 * user choose built-in storage or the SD card; otherwise it lists external storage right away.
 * Taps on list rows go up or into folders by rebuilding the shared entries list and notifying the
 * adapter. A chosen file path is handed to onFileSelected and selectionCallback, and release
 * detaches every view and sprite.
 */
package com.jalbevex.progresstimesimul;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerView {
	private GameView.Sprite parentSprite;
	private String basePath="";
	private String targetPath="";
	private String previousPath="";
	private Context context;
	private RelativeLayout hostLayout;
	private RelativeLayout ownerLayout;
	private ArrayList<String> entries;
	private ListView fileList;
	private TextView pathLabel;
	private LayoutInflater inflater;
	private ArrayAdapter<String> fileAdapter;
	private int textColor;
	private float textSize;
	private GameView.Sprite storagePanel;
	/**
	 * Name of the volume folder under /storage/ found at open, or null when none matched;
	 * goUpDirectory only offers the storage choice again when it is set.
	 */
	private String sdCardRoot;
	private GameView.Sprite overlayPanel;
	/**
	 * Folder whose names are in entries; the adapter and sortEntries both build File objects as
	 * currentPath + "/" + name, so it must be updated before sorting or redrawing.
	 */
	public String currentPath;
	/**
	 * Copied from pathLabel's text on every row click; enterDirectory and goUpDirectory build
	 * their paths from it rather than from currentPath.
	 */
	private String lastPath="";
	
	
	
	public AppUtils.Action selectionCallback;
	public AppUtils.FinishListener onFileSelected;
	
	/**
	 * Must run before open, because showStorageChoices does nothing without a parent sprite. A
	 * textSize of zero or less falls back to 2 percent of the screen height.
	 */
	public void configure(GameView.Sprite parentSprite, int textColor, float textSize) {
		this.parentSprite = parentSprite;
		this.textColor = textColor;
		this.textSize = textSize;
		if (this.textSize <= 0.0f) {
			Messenger messenger=Messenger.getInstance();
			this.textSize =  messenger.percentOf(messenger.screenHeight, 2);
		}
		
	}
	
	/**
	 * Adds mainlayout to container when both exist, then opens inside mainlayout; container is
	 * kept but never detached by release.
	 */
	public String open(Context context, RelativeLayout container, RelativeLayout mainlayout) {
		this.hostLayout = container;
		if( container!=null && mainlayout!=null) container.addView(mainlayout);
		return this.open(context,mainlayout);
	}
	
	/**
	 * Returns null when a listing or the storage choice is shown, otherwise a "false:" prefixed
	 * reason or an error string from browsePath.
	 */
	public String open(Context context, RelativeLayout ownerLayout) {
		if (context == null) {
			return "false:empty context";

		}
		if (ownerLayout == null)	return "false:empty owner layout";

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		this.context = context;
		this.ownerLayout = ownerLayout;
		pathLabel = new TextView(context);
		fileList = new ListView(context);
		//연결된 sd카드 경로 찾기
		sdCardRoot = findSdCardVolume();
		
		//sd카드가 있으면
		if (AppUtils.isNotEmpty(sdCardRoot)) {
			//저장소 선택화면으로
			showStorageChoices(sdCardRoot);
			return null;
		}
		//없으면 기본 외부 저장소 경로로
		return browsePath(null);
	}
	
	/**
	 * Panel covers 90 percent of screen height starting at 10 percent. The built-in sprite sits at
	 * the panel origin shifted by 10 percent of width and 40 percent of height; the SD sprite goes
	 * beside it and moves another 20 percent of width right.
	 */
	private void showStorageChoices(final String sdCardRoot) {
		if (parentSprite == null) return;
		Messenger messenger=Messenger.getInstance();
		storagePanel = parentSprite.createSprite(R.drawable.fexpl_seldisk, messenger.screenWidth, messenger.percentOf(messenger.screenHeight, 90));
		storagePanel.moveTo(0,  messenger.percentOf(messenger.screenHeight, 10));
		

		//내장 메모리
		GameView.Sprite builtin = storagePanel.createSprite(R.drawable.fexpl_internal, messenger.percentOf(messenger.screenWidth, 20), messenger.percentOf(messenger.screenHeight, 20));
		builtin.moveTo(storagePanel.getX(), storagePanel.getY());
		builtin.translate( messenger.percentOf(messenger.screenWidth, 10), messenger.percentOf(messenger.screenHeight, 40));
		builtin.setStroke(4.0f, Color.BLACK);
		builtin.label=new AppUtils.TextLabel("기본 장착 저장소");
		builtin.label.setLine(1, "(Built-in storage)");
		builtin.refreshLabel();
		builtin.setTouchListener(new AppUtils.TouchListener() {
			@Override
			public void onTouchEvent(AppUtils.ArgList<Object> eventData) {
				// The panel is released before browsing so it no longer covers the list that
				// browsePath adds.
				if (storagePanel != null) {
					storagePanel.release();
					storagePanel = null;
				}
				//기본 경로로 가기
				String errorMessage=browsePath(null);
				if( errorMessage!=null) messenger.showError(errorMessage);
			}
		});

		//추가 장착 sd카드
		GameView.Sprite sdcard = storagePanel.createSprite(R.drawable.fexpl_sdcard, builtin.getWidth(), builtin.getHeight());
		builtin.placeBeside(sdcard, true);
		sdcard.translate( messenger.percentOf(messenger.screenWidth, 20), 0);
		sdcard.setStroke(4.0f, Color.BLACK);
		sdcard.label=new AppUtils.TextLabel("추가 장착 SD카드");
		sdcard.label.setLine(1, "(Additional mounting");
		sdcard.label.setLine(2, "SD Card)");
		sdcard.refreshLabel();
		sdcard.setTouchListener(new AppUtils.TouchListener() {
			@Override
			public void onTouchEvent(AppUtils.ArgList<Object> eventData) {
				if (storagePanel != null) {
					storagePanel.release();
					storagePanel = null;
				}
				//추가 장착 sd카드 경로로 가기
				String errorMessage=browsePath("/storage/" + sdCardRoot);
				if( errorMessage!=null) messenger.showError(errorMessage);
			}
		});
	}
	
	//경로 검색하기
	private String browsePath(String fixedStartPath) {
		try {
			//파일 경로/파일 리스트 형성
			ownerLayout.addView(pathLabel);
			ownerLayout.addView(fileList);

			if(entries!=null) entries.clear();				
			// A new list is made and the adapter below is built on this same instance, so later
			// clear/add calls on entries show up after notifyDataSetChanged.
			entries=new ArrayList<String>();
			Messenger messenger=Messenger.getInstance();
			
			
			//파일 리스트 형성
			if( fileAdapter!=null) fileAdapter.clear();
			fileAdapter = new ArrayAdapter<String>(context, R.layout.fexpl_layout, entries) {
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View view = convertView;
		            try {
		                applyTextStyle(parent);
		                
		                
		                if (convertView == null) view = inflater.inflate(R.layout.fexpl_layout, parent, false);
		                else {
		                		view = convertView;
		                }
		                //폰트 설정 대입
		                TextView text1=(TextView) view.findViewById(R.id.filetext);
		                text1.setTextColor(textColor);
		                text1.setTextSize(textSize);
		                
		                //경로/파일명 대입
		                String filename=entries.get(position);
		        	   	text1.setText(filename);
		        	   	File file=new File(currentPath + "/" + filename);
		        	   	//폴더면 폴더그림 대입
		        	   	Messenger messenger=Messenger.getInstance();
		        	   	ImageView folderimg=(ImageView) view.findViewById(R.id.folderimg);
						Bitmap bitmap=BitmapFactory.decodeResource(messenger.activity.getResources(), R.drawable.folder);
		        	   	if( file.isDirectory()) folderimg.setImageBitmap(bitmap);
		        	   	else folderimg.setImageBitmap(null);
		            }
		            catch( Exception ex) {
		            		ex.printStackTrace();
		            }
		            return view;
		        }
				
		    };
		    
			
			//첫가동 경로 정하기
			if (AppUtils.isEmpty(fixedStartPath)) {
				//지정 경로가 없으면 기본 외부 저장소로
				basePath=Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			else {
				basePath=fixedStartPath;
			}
			//경로에 있는 모든 파일이름 가져와서 대입시키기
			String errorMessage=populate(basePath);
			// On failure the list is left attached but without an adapter or click handler.
			if( errorMessage!=null) return errorMessage;
			
			//리스트에 심어주기 요로코롬 심어줄시 화면터치로 누르기 됌
			ViewGroup.LayoutParams layoutParams = fileList.getLayoutParams();
			// List spans full width and 85 percent of height, placed 10 percent down, below the
			// path label area.
			layoutParams.width = messenger.screenWidth;
			layoutParams.height = messenger.percentOf(messenger.screenHeight, 85);
			fileList.setLayoutParams(layoutParams);
			fileList.setAdapter(fileAdapter);
			fileList.setY(messenger.percentOf(messenger.screenHeight, 10));
			fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            try {
		            		// The label holds the folder currently listed, so this becomes the
		            		// base for the next path.
		            		String currentPathText=pathLabel.getText().toString();
		            		lastPath=currentPathText;
		            		
		            	    //누른거에 따라 상위폴더 가기 / 폴더 들어가기 하기
		                String item = entries.get( position).toString();
		                String errorMessage=null;
		                if (item.equals("..")) {
		                		errorMessage=goUpDirectory(item);
		    			}
		    			else {
		    				errorMessage=enterDirectory(item);
		    			}
		                //결과가 없으면 그냥 나가고
		                if( errorMessage==null || errorMessage.length()<=0) return;
		                //첫글자 _ 면 띄우기 하고, 아니면 OnFileSelected 있으면 실행
		                else if( errorMessage.charAt(0)=='_') {
		                		ConfirmDialog dialog=new ConfirmDialog(context);
		                		dialog.show(errorMessage);
		                }
		                else {
		    				if( onFileSelected!=null) {
		    					AppUtils.ArgList<Object> alParam=new AppUtils.ArgList<Object>();
		    					alParam.add(errorMessage);
		    					onFileSelected.onFinish(alParam);
		    				}
		    				if (selectionCallback != null) {
		    					if (selectionCallback.args != null) {
		    						// The path is appended each time, so args grows by one entry
		    						// per selection.
		    						selectionCallback.args.add(errorMessage);
		    					}
		    					selectionCallback.run();
		    				}
		    			}
		            }
		            catch( Exception ex) {
		            		ex.printStackTrace();
		            }
		        }
		    });
		}
		catch( Exception e) {
			e.printStackTrace();
			 Messenger messenger=Messenger.getInstance();
			// After reporting, null is still returned, so callers of browsePath get no error
			// string.
			messenger.showError(e, 2938);
		}
		return null;
		
	}
	//나갈때 정리하는 메소드
	public void release() {
		parentSprite = null;
		onFileSelected=null;
		if (storagePanel != null) {
			storagePanel.release();
			storagePanel = null;
		}
		if( overlayPanel!=null) {
			overlayPanel.release();
			overlayPanel=null;
		}
		if(ownerLayout!=null) {
			if( fileList!=null) {
				ownerLayout.removeView(fileList);
				fileList=null;
			}
			if( pathLabel!=null) {
				ownerLayout.removeView(pathLabel);
				pathLabel=null;
			}
			ownerLayout=null;
		}
		this.context=null;
	}
	
	//화면 전체 크기의 panel을 만들어 주고 parentSprite에 연결시켜주기
	public GameView.Sprite createOverlayPanel(int id , GameView.Sprite parentSprite) {
		if( id==0) return null;
		Messenger messenger=Messenger.getInstance();
		if(overlayPanel!=null ) overlayPanel.release();
		overlayPanel = new GameView.Sprite( id, messenger.screenWidth, messenger.screenHeight);
		if( parentSprite!=null) {
			this.parentSprite=parentSprite;
			parentSprite.addChild(overlayPanel);
			parentSprite.drawTargets.add(overlayPanel);
			overlayPanel.setTouchDownListener(new AppUtils.TouchListener() {
				@Override
				public void onTouchEvent(AppUtils.ArgList<Object> eventData) {
					//터치 이벤트를 소비만 함
				}
			});
			parentSprite.touchTargets.add(overlayPanel);
			
		}
		return overlayPanel;
	}

	
	/**
	 * currentPath is set before the directory check, so it changes even when "Not Directory" is
	 * returned; sortEntries needs it set before it runs.
	 */
	private String populate(String startpath) {
		currentPath = startpath;
		File f = new File(startpath);
		if (!f.isDirectory()) {
			return "Not Directory";
		}
		//경로 라벨
		pathLabel.setText(startpath);
		//해당폴더 내 파일폴더리스트들 가져오기
		String[] entrylist = f.list();
		// list() gives null when the folder cannot be read; the message asks the user to allow
		// file read/write permission.
		if (entrylist == null) {
			return "실패: 파일목록을 가져올 수 없습니다. 파일 읽고/쓰기 권한을 허용해 주세요";
		}
		sortEntries(entrylist);
		entries.clear();
		// ".." always heads the list so the user can go up from any folder.
		entries.add("..");
		for (int i = 0; i < entrylist.length; i++) {
			entries.add(entrylist[i]);
		}
		//파일목록리스트뷰 갱신
		fileAdapter.notifyDataSetChanged();
		return null;
	}
	/**
	 * If currentPath stopped being a folder, falls back to its parent via AppUtils.getParentPath
	 * and returns quietly when that or the listing fails.
	 */
	public void refresh() {
		//현재 경로 다시 불러오기
		File f = new File(currentPath);
		if (!f.isDirectory()) {
			//해당 디렉토리(상위)로 변경
			currentPath=AppUtils.getParentPath(currentPath);
			f = new File(currentPath);
			if (!f.isDirectory()) return; 
		}
		String[] entrylist = f.list();
		if (entrylist == null) return;
		// 폴더 먼저, 파일 다음으로 정렬
		sortEntries(entrylist);
		entries.clear();
		entries.add("..");
		for (int i = 0; i < entrylist.length; i++) {
			entries.add(entrylist[i]);
		}
		pathLabel.setText(currentPath);
		fileAdapter.notifyDataSetChanged();
	}

	//해당 폴더로 들어가기 시도
	private String enterDirectory(String item) {
		//현재경로에 누른 폴더명 더해주기
		previousPath=lastPath;
		// For example lastPath "/storage/emulated/0" and item "Download" give
		// "/storage/emulated/0/Download".
		targetPath= previousPath + "/" + item;
		File f = new File( targetPath);
		//파일이면 해당 파일 경로 반환하고 빠져나가기
		if (!f.isDirectory()) {
			//파일이면 파일로 열기.
			return targetPath;
		}
		//현재 경로 갱신
		currentPath=targetPath;
		//해당폴더 내 파일폴더리스트들 가져오기
		String[] entrylist = f.list();
		if( entrylist==null) {
			currentPath=previousPath;
			return "_Can't load file list";
		}
		sortEntries(entrylist);
		entries.clear();
		entries.add("..");
		for (int i = 0; i < entrylist.length; i++) {
			entries.add(entrylist[i]);
		}
		pathLabel.setText(targetPath);
		fileAdapter.notifyDataSetChanged();
		return null;
	}

	//상위 폴더로 가기
	private String goUpDirectory(String item) {
		targetPath= lastPath;
		previousPath= lastPath;
		int slashpos = previousPath.lastIndexOf("/");
		previousPath= previousPath.substring(0, slashpos);
		currentPath=previousPath;
		File f = new File( previousPath);
		//이동할 상위 경로가 폴더가 아니고 비어있으면 저장소 선택화면 띄우기
		if (!f.isDirectory()) {
			// An empty parent means the root was passed, so the list is detached and the storage
			// choice is shown again.
			if( sdCardRoot!=null && AppUtils.isEmpty(previousPath)) {
				if( ownerLayout!=null) {
					if( fileList!=null) ownerLayout.removeView(fileList);
					if( pathLabel!=null)  ownerLayout.removeView(pathLabel);
				}
				showStorageChoices(sdCardRoot);
				return null;
			}
			// This string has no underscore, so the click handler delivers it to the listeners as
			// a selection.
			return previousPath;
		}
		//해당 디렉토리(상위)의 이전 디렉토리 리스트들 가져오기
		String[] entrylist = f.list();
		//읽히지 않는 경로면 시작 경로일 때 저장소 선택화면으로, 아니면 에러 반환
		if( entrylist==null) {
			// An unreadable parent of the starting folder basePath returns to the storage choice
			// instead of failing.
			if( sdCardRoot!=null && AppUtils.isSameText(targetPath, basePath)) {
				if( ownerLayout!=null) {
					if( fileList!=null) ownerLayout.removeView(fileList);
					if( pathLabel!=null)  ownerLayout.removeView(pathLabel);
				}
				showStorageChoices(sdCardRoot);
				return null;
			}
			// The list stays on the folder it showed, and so does currentPath.
			currentPath=targetPath;
			return "_Can't load file list";
		}
		sortEntries(entrylist);
		entries.clear();
		entries.add("..");
		for (int i = 0; i < entrylist.length; i++)		entries.add(entrylist[i]);
		pathLabel.setText(previousPath);
		fileAdapter.notifyDataSetChanged();
		return null;
	}

	/**
	 * Names of the entries directly under /storage/, or null when it cannot be listed.
	 */
	private String[] listStorageRoots() {
		//모든 스토리지 뿌리 경로 가져오기
		File storageRoot = new File("/storage/");
		String[] storageRoots = storageRoot.list();
		return storageRoots;
	}

	/**
	 * Accepts exactly 9 characters: 4 letters or digits, '-', then 4 letters or digits. For
	 * example "1A2B-3C4D" passes, while "emulated" fails on length.
	 */
	private boolean isVolumeId(String name) {
		// 새롭게 장착된 볼륨 경로 ID 구별하기
		if (AppUtils.isEmpty(name)) return false;
		int length = name.length();
		if (length != 9) return false;
		for (int i = 0; i < 4; i++) {
			char letter = name.charAt(i);
			if (AppUtils.isDigitChar(letter) || AppUtils.isAlphaChar(letter)) continue;
			return false;
		}
		if (name.charAt(4) != '-') return false;
		for (int i = 5; i < length; i++) {
			char letter = name.charAt(i);
			if (AppUtils.isDigitChar(letter) || AppUtils.isAlphaChar(letter)) continue;
			return false;
		}
		return true;
	}
	//볼륨 경로 ID 찾기
	public String findSdCardVolume() {
		//모든 스토리지 뿌리경로가져오기
		String[] storageRoots = listStorageRoots();
		if (storageRoots == null) return null;
		for (int i = 0; i < storageRoots.length; i++) {
			if (isVolumeId(storageRoots[i])) {
				return storageRoots[i];
			}
		}
		return null;
	}
	
	/**
	 * Walks nested view groups recursively so every TextView below parentView gets the configured
	 * color and size.
	 */
	private void applyTextStyle(ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View childView = parentView.getChildAt(i);
			if (childView instanceof TextView) {
				TextView text = (TextView) childView;
				text.setTextColor(textColor);
				text.setTextSize(textSize);
			} else if (childView instanceof ViewGroup) {
				applyTextStyle((ViewGroup) childView);
			}
		}
	}
	//리스트 정렬(폴더 나오고 파일 나오게)
	private void sortEntries(String[] names) {
		if (names == null) return;
		// Folders come first, then files and any other entries, each group ordered by
		// AppUtils.sortStrings. The result is written back into the given array.
		File[] entries = new File[names.length];
		int dirCount = 0;
		int fileCount = 0;
		for (int i = 0; i < names.length; i++) {
			entries[i] = new File(currentPath + "/" + names[i]);
			if (entries[i].isDirectory()) {
				dirCount++;
			} else {
				fileCount++;
			}
		}
		String[] directories = null;
		// A group with no members stays null, and the null checks below skip it.
		if (dirCount > 0) directories = new String[dirCount];
		String[] files = null;
		if (fileCount > 0) files = new String[fileCount];
		int dirIndex = 0;
		int fileIndex = 0;
		//폴더리스트 따로 파일 리스트 따로
		for (int i = 0; i < names.length; i++) {
			if (entries[i].isDirectory()) {
				directories[dirIndex] = names[i];
				dirIndex++;
			} else {
				files[fileIndex] = names[i];
				fileIndex++;
			}
		}
		// index runs across both groups, so files are written right after the last folder, filling
		// names from 0 to its length.
		int index = 0;
		// sort folders in names
		if (directories != null) {
			AppUtils.sortStrings(directories);
			for (int i = 0; i < directories.length; i++) {
				names[index] = directories[i];
				index++;
			}
		}
		//sort files in names
		if (files != null) {
			AppUtils.sortStrings(files);
			for (int i = 0; i < files.length; i++) {
				names[index] = files[i];
				index++;
			}
		}
	}
	
}
