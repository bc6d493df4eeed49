/*
 * Runs the app's single screen: on launch it gates everything behind a terms-of-use dialog, then
 * builds the simulation surface view and either plays an intro or logs a start event. A marker
 * file under messenger.dataDir records agreement, so once it exists onCreate goes straight to
 * initExplorer, and the agree button writes it before taking that same path. File import is a
 * round trip: a chooser method launches the system content picker, onActivityResult matches the
 * request code, extractPickedFiles turns the returned Uris into named streams, and simulView
 * imports them. Most methods catch and print every exception, so a failure leaves the screen in
 * whatever state it had reached.
 */
package com.jalbevex.progresstimesimul;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class FileExplorerActivity extends Activity {

	/**
	 * When false, initExplorer reads the device model and may clear the quirk flag in AppUtils,
	 * and IntroView receives the negated value; when true, both of those steps are skipped.
	 */
	public boolean checkDevice = true;
	/**
	 * Copied into messenger.introEnabled by initExplorer, so changing it after that call has no
	 * effect on the messenger.
	 */
	public boolean introEnabled = true;

	// 레이아웃
	public RelativeLayout rootLayout;
	// 세션
	Messenger messenger;
	// 뷰
	public SimulSurfaceView simulView;
	/**
	 * Stays null when the intro marker file already exists, and the lifecycle methods then skip
	 * it.
	 */
	IntroView introView;
	// 내부적으로 사용하는 변수
	FileExplorerActivity instance;
	/**
	 * Fetched lazily and cached by the first call to showKeyboard or hideKeyboard; both methods
	 * share it.
	 */
	InputMethodManager inputManager;

	/**
	 * The request code decides which import runs when the result returns. Both chooser methods
	 * accept allowMulti.
	 */
	final int requestCodeTsp = 39560;
	final int requestCodePrc = 39561;

	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		try 
		{
			super.onCreate(savedInstanceState);
			
			// 메신저
			messenger = Messenger.getInstance();
			// The activity is handed to the shared messenger before init() runs, and init() runs
			// before dataDir is read for the agreement check.
			messenger.activity = this;
			// showAgreement builds its dialog from this reference rather than from this, so it has
			// to be set before that dialog can open.
			instance = this;

			messenger.init();
			
			// agreed.dat이 없으면 약관동의 화면을 표시합니다.
			if (AppUtils.fileExists(messenger.dataDir + "agreed.dat")) {
				// On later launches the agreement dialog is skipped entirely; on the first launch
				// initExplorer waits until the user taps agree.
				initExplorer();
			}
			else {
				showAgreement(null);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void initExplorer() 
	{
		try 
		{
			// 뷰
			setContentView(R.layout.activity_main);
			rootLayout = (RelativeLayout) findViewById(R.id.mainlayout);

			if (!checkDevice)
			{
				// Only the three listed model strings clear the quirk flag; any other non-null
				// model leaves it at whatever AppUtils already holds.
				messenger.deviceModel = AppUtils.getDeviceModel();
				if (messenger.deviceModel != null) {
					if (messenger.deviceModel.equals("Samsung SM-G935S") ||
						messenger.deviceModel.equals("Samsung SM-N950N") ||
						messenger.deviceModel.equals("Samsung SM-G950N"))
						AppUtils.hasSamsungQuirk = false;
				}
				else {
					// A null model is replaced with a fixed placeholder, so later reads of
					// deviceModel get a non-null string.
					messenger.deviceModel = "NullDevice";
				}
			}

			messenger.introEnabled = this.introEnabled;

			// The view is added to rootLayout before setupViews runs, so rootLayout must already
			// be found from the inflated layout.
			simulView = new SimulSurfaceView(this, this);
			rootLayout.addView(simulView);
			simulView.setupViews();

			// 인트로를 표시하거나 로그 이벤트를 보냅니다.
			showIntroOrStart();

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 인트로를 보여주거나 시작 이벤트를 기록합니다.
	public void showIntroOrStart() 
	{
		try
		{
			// If the marker file exists, the intro is skipped and only the start event is logged;
			// otherwise a fresh IntroView starts its animation from progress 0 and introView is
			// set, which the lifecycle methods then act on.
			if (AppUtils.fileExists(messenger.dataDir + "pofpzeli.dat")) 
			{
				messenger.introSeen = true;
				// 이벤트 로그 전송
				messenger.logEvent("start");
			}
			else
			{
				introView = new IntroView(this, rootLayout, !checkDevice);
				introView.setProgress(0);
				introView.startAnimation();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	// 키보드 올리기
	void showKeyboard(EditText et) 
	{
		// A null field returns at once, before the input manager is looked up.
		if (et == null) {
			return;
		}

		try 
		{
            if (inputManager == null) {
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            // The view takes focus first because showSoftInput acts on the view that has input
            // focus.
            et.requestFocus();
            if (inputManager != null) {
                inputManager.showSoftInput(et, 0);
            }
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	// 키보드 자동 내리기
	void hideKeyboard(EditText focusview) 
	{
        // With no view there is no window token to hide the keyboard from, so the method returns.
        if (focusview == null) {
            return;
        }

		try
		{
			if (inputManager == null) {
				inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}

			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(focusview.getWindowToken(), 0);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	void confirmQuit()
	{
		try 
		{
			// Only the positive action is set, and it calls exitApp; no negative action is
			// assigned here.
			ConfirmDialog dialog = new ConfirmDialog(this);
			
			dialog.positiveAction = new DialogAction();
			dialog.positiveAction.listener = new DialogAction.DialogEventListener() {
				@Override
				public void onEvent() {
					exitApp();
				}
			};
			
			dialog.show(false, 0, "종료(Quit)", "앱을 종료하시겠습니까?\n" + "(Are you sure you want to quit the app?)", "종료(Quit)", "취소(Cancel)");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	/**
	 * Accepts any MIME type through ACTION_GET_CONTENT; with allowMulti the picker may return a
	 * ClipData of several items instead of a single Uri. The result arrives in onActivityResult
	 * under requestCodeTsp.
	 */
	void openTspChooser(boolean allowMulti) 
	{
		try {

			Intent intent = new Intent();
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			if (allowMulti) 
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, requestCodeTsp);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same picker setup as openTspChooser; only the request code differs, and that code alone
	 * decides which import runs.
	 */
	void openPrcChooser(boolean allowMulti) 
	{
		try {
			
			Intent intent = new Intent();
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			
			if (allowMulti) 
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, requestCodePrc);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one PickedFile per chosen Uri, with an open stream, the display name and a MIME type
	 * guessed from that name, or null when data is null, when the ClipData holds no items, or when
	 * any step throws. The streams are not closed here, so they reach the importer still open.
	 */
	AppUtils.PickedFile[] extractPickedFiles(Intent data) {
		try {
			if (data == null) {
				messenger.logEvent("canceled: data is null");
				return null;
			}

			ContentResolver resolver = this.getContentResolver();
			ClipData clip = data.getClipData();

			// A single pick arrives through getData with no ClipData; a multi pick fills ClipData,
			// and that branch takes precedence because getData is read only when clip is null.
			if (clip == null) {
				Uri uri = data.getData();
				Cursor cursor = resolver.query(uri, null, null, null, null);
				// The display name is read from the first row of the query result.
				cursor.moveToFirst();

				AppUtils.PickedFile[] entries = { new AppUtils.PickedFile() };
				entries[0].stream = resolver.openInputStream(uri);
				// The name is the display name from the query result, not the Uri path, and the
				// MIME type is guessed from that name.
				entries[0].name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
				cursor.close();
				entries[0].mimeType = AppUtils.getMimeType(entries[0].name);

				return entries;
			}
			else {
				int selCount = clip.getItemCount();
				// A ClipData with zero items skips the loop and falls through to the final return
				// null.
				if (selCount > 0) {
					AppUtils.PickedFile[] entries = new AppUtils.PickedFile[selCount];
					// If any item fails, the exception discards the whole array and the method
					// returns null, even for items already read.
					for (int i = 0; i < selCount; i++) {
						Uri uri = clip.getItemAt(i).getUri();
						Cursor cursor = resolver.query(uri, null, null, null, null);
						cursor.moveToFirst();

						entries[i] = new AppUtils.PickedFile();
						entries[i].stream = resolver.openInputStream(uri);
						entries[i].name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
						cursor.close();
						entries[i].mimeType = AppUtils.getMimeType(entries[i].name);
					}

					return entries;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		AppUtils.PickedFile[] entries;

		// Results for requestCodeTsp go to importTspFile and results for requestCodePrc go to
		// importPrcFile. A result that is not RESULT_OK imports nothing.
		if (requestCode == requestCodeTsp)
		{
			try 
			{
				if (resultCode != RESULT_OK)
				{
					return;
				}

				// entries may be null here (canceled data, empty selection, or a read failure),
				// and it is still passed to importTspFile when simulView exists.
				entries = extractPickedFiles(data);

				if (simulView != null)
				{
					simulView.importTspFile(entries);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else if (requestCode == requestCodePrc)
		{
			try 
			{
				if (resultCode == RESULT_OK)
				{
					// As in the TSP branch, a null result from extractPickedFiles is forwarded to
					// importPrcFile unchanged.
					entries = extractPickedFiles(data);
					if (simulView != null) {
						simulView.importPrcFile(entries);
					}
				}
				else {
					return;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed ()
	{
		try
		{
			// While fileExplorer exists, Back closes only the file explorer and leaves the
			// activity running. Otherwise Back asks to quit the app.
			if (simulView != null && simulView.fileExplorer != null)
			{
				ConfirmDialog dialog = new ConfirmDialog(this);
				
				dialog.positiveAction = new DialogAction();
				dialog.positiveAction.listener = new DialogAction.DialogEventListener() {
					@Override
					public void onEvent() {
						try {
							// The state is checked again inside the callback because the explorer
							// may already be gone by the time the user confirms.
							if (simulView != null && simulView.fileExplorer != null) 
							{
								// The explorer is released before the reference is cleared, so the
								// next Back press falls through to confirmQuit.
								simulView.fileExplorer.release();
								simulView.fileExplorer = null;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				
				dialog.show(false, 0, " ", "파일 탐색기를 닫으시겠습니까?\n" + "(Would you like to close File Explorer?)", "닫기(Close)", "취소(Cancel)");
			}
			else
			{
				confirmQuit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try 
		{
			super.onPause();

			// The intro is paused before rendering stops; onResume restarts in the opposite order.
			if (introView != null) {
				introView.pause();
			}

			if (simulView != null) {
				// 서피스 뷰 멈추기
				simulView.stopRendering();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() 
	{
		try 
		{
			super.onResume();

			if (simulView != null) 
			{
				// 서피스뷰 다시 시작
				simulView.startRendering();
			}
			if (introView != null) {
				introView.resume();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the intro view is destroyed here; the surface view is released only through
			// exitApp.
			super.onDestroy();

			if (introView != null) {
				introView.destroy();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void exitApp() 
	{
		try
		{
			if (simulView != null) 
			{
				// The view is released and its reference cleared before finish, so lifecycle
				// callbacks that run afterwards see a null simulView and skip it.
				simulView.releaseAll();
				simulView = null;
			}

			finish();
			// After finish, System.exit(0) ends the whole process instead of leaving it to the
			// system.
			System.exit(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showAgreement(String text) 
	{
		try
		{
			// A null or empty argument falls back to the built-in terms text, which is how
			// onCreate calls it.
			if (AppUtils.isEmpty(text))
			{
				text = this.getAgreementText();
			}

			ConfirmDialog dialog = new ConfirmDialog(instance);
			
			dialog.positiveAction = new DialogAction();
			dialog.positiveAction.listener = new DialogAction.DialogEventListener() {
				@Override
				public void onEvent() {
					try {
						// The marker file is written before initExplorer, so after this tap every
						// later launch skips the dialog.
						AppUtils.writeFile((byte)1, messenger.dataDir, "agreed.dat", 0);
						initExplorer();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			dialog.negativeAction = new DialogAction();
			dialog.negativeAction.listener = new DialogAction.DialogEventListener() {
				@Override
				public void onEvent() {
					try {
						// Declining ends the process through exitApp; at this point simulView is
						// still null, so only finish and exit run.
						exitApp();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			dialog.show(true, 0, "이용약관", text, "동의(agree)", "동의 안 함(disagree)");

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the fixed Korean terms text that showAgreement displays when it is given no text of
	 * its own.
	 */
	String getAgreementText() {
		return "제1장 총칙\n" +
				"\n" +
				"제1조 (목적) 이 약관은 acmeapps(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리ㆍ의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n" +
				"\n" +
				"제2조 (용어의 정의) ① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
				" 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
				" 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
				" 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
				" 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
				" 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
				" 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
				" 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
				"② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n" +
				"\n" +
				"\n" +
				"제3조 (약관의 효력 및 변경) ① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
				"② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
				"③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
				"④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
				"⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
				" \n" +
				"제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
				"\n" +
				"제5조 (운영정책) ① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
				"② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
				"\n" +
				"\n" +
				"제6조 (회사의 의무) ① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
				"② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실․훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
				"\n" +
				"제7조 (회사의 면책) ① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
				"② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
				"③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
				"④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
				"⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
				"⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
				"⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
				"제8조 (회원의 의무) ① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
				" 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
				" 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
				" 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
				" 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어⋅하드웨어 또는 전기통신장비의 정상적인 작동을 방해⋅파괴할 목적으로 고안된 바이러스⋅컴퓨터 코드⋅파일⋅프로그램 등을 고의로 전송⋅게시⋅유포 또는 사용하는 행위\n" +
				" 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가⋅삽입하거나, 서버를 해킹⋅역설계하거나, 소스 코드나 애플리케이션 데이터를 유출⋅변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경⋅도용하여 회사를 사칭하는 행위\n" +
				" 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
				"\n" +
				"\n" +
				"제9조 (서비스의 제공) \n" +
				"① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
				"\n" +
				"제10조 (서비스의 이용) \n" +
				"① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
				"② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경․번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
				"\n" +
				"제11조 (서비스의 변경 및 중단) ① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있습니다.\n" +
				"\n" +
				"제12조 (광고의 제공) ① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
				"② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
				"③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
				"\n" +
				"제13조 (계약 해지 등) ① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
				"② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다."; 
	}

	// The interstitial ad is the stand-in in stubs/, which shows nothing.
	public boolean adsEnabled = true;
	InterstitialAd interstitialAd;

	/**
	 * Each call replaces any earlier instance; if the constructor throws, the field keeps its
	 * previous value and the exception is printed.
	 */
	void loadInterstitialAd()
	{
		try
		{
			interstitialAd = new InterstitialAd(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
