/*
 * Provides the building blocks the rest of the program shares. ArgList is a growable slot list
 * that carries arguments for Action and the listener interfaces, and most of the dialog and view
 * helpers here hand their results to an Action or a FinishListener through one. TimeFormatter
 * parses time text with unit suffixes into hours, minutes, seconds and milliseconds, and writes it
 * back. The file helpers return null on success and an error message on failure, which hasError
 * tests. Most methods catch and print their own exceptions and return a neutral value instead.
 */
package com.jalbevex.progresstimesimul;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helpers shared by the surface, the file explorer and the dialogs: argument lists, actions,
 * timers, the time text reader, the list view shown over the surface, and file and text helpers.
 */
public class AppUtils
{
	// Cleared by FileExplorerActivity for three listed models.
	public static boolean hasSamsungQuirk = true;

	/* ==============================================================
	 * Lists, actions, listeners
	 * ============================================================== */

	/** Read position of ArgList.next(Cursor): the index that the next call looks at. */
	public static class Cursor
	{
		/**
		 * A caller that needs its own pass over a list keeps its own Cursor; a fresh one starts at
		 * 0.
		 */
		public int position;
	}

	public static class ArgList<T>
	{
		/**
		 * Slots from size up to items.length are spare and null, and items stays null until the
		 * first put.
		 */
		public Object[] items;
		/**
		 * One more than the highest slot written since the last clear, not a count of non-null
		 * items.
		 */
		public int size;
		private final Cursor cursor = new Cursor();

		public ArgList()
		{
		}

		/** Room for capacity items; the list starts empty. */
		public ArgList(int capacity)
		{
			items = new Object[capacity];
		}

		public synchronized void add(T item)
		{
			// Appends after the highest slot, so after put(5, v) an add goes to slot 6.
			put(size, item);
		}

		/** Grows the list as needed, so put(1, v) on an empty list leaves slot 0 null. */
		public synchronized void put(int index, T item)
		{
			// The array at least doubles, so put(10, v) on an 8-slot array makes 16 slots; a
			// negative index throws.
			if (items == null) items = new Object[Math.max(index + 1, 8)];
			else if (index >= items.length) items = Arrays.copyOf(items, Math.max(index + 1, items.length * 2));
			items[index] = item;
			if (index >= size) size = index + 1;
		}

		@SuppressWarnings("unchecked")
		public synchronized T get(int index)
		{
			// An index outside 0..size-1 gives null, the same as an empty slot.
			return (index >= 0 && index < size) ? (T) items[index] : null;
		}

		/** Returns the first non-null item from the cursor's position on and moves past it; null at the end. */
		@SuppressWarnings("unchecked")
		public synchronized T next(Cursor c)
		{
			while (c.position < size)
			{
				// The position also moves past null slots, so the next call resumes right after
				// the item returned.
				Object item = items[c.position++];
				if (item != null) return (T) item;
			}
			return null;
		}

		public T next()
		{
			return next(cursor);
		}

		public void rewind()
		{
			cursor.position = 0;
		}

		public synchronized void remove(T item)
		{
			for (int i = 0; i < size; i++)
			{
				// Items are compared by identity, not equals, and only the first match is removed;
				// later items shift down one slot.
				if (items[i] == item)
				{
					System.arraycopy(items, i + 1, items, i, size - i - 1);
					items[--size] = null;
					return;
				}
			}
		}

		public synchronized void clear()
		{
			// The array is kept for reuse; only the used slots are nulled.
			if (items != null) Arrays.fill(items, 0, size, null);
			size = 0;
		}

		public synchronized ArgList<T> copy()
		{
			ArgList<T> list = new ArgList<T>();
			// The array is cloned, so a put on one list does not show in the other, but the items
			// themselves are shared.
			if (items != null) list.items = items.clone();
			list.size = size;
			return list;
		}
	}

	public interface TouchListener
	{
		void onTouchEvent(ArgList<Object> args);
	}

	public interface FinishListener
	{
		void onFinish(ArgList<Object> args);
	}

	/** A listener with its own arguments. */
	public static class Action
	{
		public ArgList<Object> args;
		public TouchListener listener;

		public void run()
		{
			// The listener is read once into a local, so a release between the check and the call
			// cannot make the call on null.
			TouchListener l = listener;
			if (l != null) l.onTouchEvent(args);
		}

		public void release()
		{
			if (args != null) args.clear();
			args = null;
			listener = null;
		}
	}

	/** The lines of a label or a list. */
	public static class TextLabel
	{
		/**
		 * Package-visible because ResultListView gives this very list to its adapter.
		 */
		final ArrayList<String> lines = new ArrayList<String>();

		public TextLabel()
		{
		}

		public TextLabel(String text)
		{
			setText(text);
		}

		public synchronized void clear()
		{
			lines.clear();
		}

		/** Appends text as a new line; null adds nothing. */
		public synchronized void setText(String text)
		{
			if (text != null) lines.add(text);
		}

		/** Sets line i, adding empty lines up to it. */
		public synchronized void setLine(int i, String text)
		{
			while (lines.size() <= i) lines.add("");
			// setLine(2, "x") on an empty label gives "", "", "x".
			lines.set(i, text);
		}

		public synchronized void insertItem(int i, String text)
		{
			// An index past the end throws, unlike setLine.
			lines.add(i, text);
		}

		public synchronized String[] getItems()
		{
			return lines.toArray(new String[lines.size()]);
		}
	}

	/* ==============================================================
	 * Time
	 * ============================================================== */

	/**
	 * Reads and writes times such as 1시간30분, 2.86초 or 720밀리초. A new formatter also runs as a
	 * clock from its creation until reset() or setTime().
	 */
	public static class TimeFormatter
	{
		/**
		 * Paired by index with UNIT_MILLIS; a number that is not followed by one of these units
		 * makes the input invalid.
		 */
		private static final String[] UNITS = {"시간", "분", "밀리초", "초"};
		private static final long[] UNIT_MILLIS = {3600000L, 60000L, 1L, 1000L};
		private static final String BAD_TIME = "실패: 시간 형식이 올바르지 않습니다\n숫자 뒤에 시간,분,초,밀리초 단위를 입력해 주세요\n(예: 5초,1분30초,1시간,2.86초,720밀리초)";

		public long value;
		/**
		 * Set once, when the object is built; the clock can be stopped by setTime or reset but
		 * never restarted.
		 */
		private final long startTime = System.currentTimeMillis();
		private boolean running = true;
		private long hours, minutes, seconds, millis;
		private String text;

		/** While the clock runs, value becomes the time since creation; then value is split into units. */
		public void update()
		{
			// After setTime the clock is stopped, so update only splits the stored value again.
			if (running) value = System.currentTimeMillis() - startTime;
			normalize();
		}

		public void normalize()
		{
			split(value);
		}

		public void setTime(long ms)
		{
			running = false;
			value = ms;
			split(ms);
		}

		public void reset()
		{
			setTime(0L);
			text = null;
		}

		/** The units as hhmmss, for the six-digit display. */
		public long getElapsed()
		{
			// 1 hour 2 minutes 3 seconds gives 10203.
			return hours * 10000L + minutes * 100L + seconds;
		}

		/** Reads s into the units; returns null, or an error message when s is not a time. */
		public String validate(String s)
		{
			if (isEmpty(s)) return "실패: 시간이 입력되지 않았습니다";
			try
			{
				// Spaces are removed first, so "1시간 30분" reads the same as "1시간30분".
				s = s.replace(" ", "");
				long total = 0L;
				int i = 0;
				while (i < s.length())
				{
					int start = i;
					while (i < s.length() && (isDigitChar(s.charAt(i)) || s.charAt(i) == '.')) i++;
					int u = 0;
					while (u < UNITS.length && !s.startsWith(UNITS[u], i)) u++;
					// No digits before the unit, or no known unit after them, rejects the whole
					// text: both "5" and "초" fail.
					if (i == start || u == UNITS.length) return BAD_TIME;
					// Fractions are rounded to whole milliseconds: 2.86 s becomes 2860 ms, and
					// "1시간30분" sums to 3600000 + 1800000 = 5400000. A number such as "1.2.3" fails
					// parseDouble and ends in the catch.
					total += Math.round(Double.parseDouble(s.substring(start, i)) * UNIT_MILLIS[u]);
					i += UNITS[u].length();
				}
				// Only the units are set, not value; call commit after validate returns null to
				// turn them into value.
				split(total);
				return null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return BAD_TIME;
			}
		}

		/** Turns the units into value. */
		public void commit()
		{
			// After split(5400000) this gives back 5400000.
			value = hours * 3600000L + minutes * 60000L + seconds * 1000L + millis;
		}

		/** Writes the units that are not zero as text; zero gives "". */
		public String format()
		{
			StringBuilder builder = new StringBuilder();
			if (hours > 0) builder.append(hours + "시간");
			if (minutes > 0) builder.append(minutes + "분");
			if (seconds > 0) builder.append(seconds + "초");
			if (millis > 0) builder.append(millis + "밀리초");
			// Kept so that getText returns the last formatted text without formatting again; reset
			// sets it to null.
			return text = builder.toString();
		}

		public String getText()
		{
			return text;
		}

		private void split(long ms)
		{
			hours = ms / 3600000L;
			// 5400000 ms gives hours 1, minutes 90 % 60 = 30, seconds 0 and millis 0; hours are
			// not capped.
			minutes = ms / 60000L % 60;
			seconds = ms / 1000L % 60;
			millis = ms % 1000L;
		}
	}

	/** Runs an action every n ms, on a timer thread, until stop(). */
	public static class PendingTask
	{
		/**
		 * One daemon thread runs the tasks of every PendingTask one after another and does not
		 * keep the process alive, so a slow action delays the others.
		 */
		private static final Timer timer = new Timer("PendingTask", true);
		private TimerTask task;

		public synchronized void start(long ms, final Action action)
		{
			// Cancelling first keeps at most one scheduled task for each instance.
			stop();
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						// This runs on the timer thread, not the UI thread. The catch matters: an
						// exception that escapes a TimerTask ends the shared Timer's thread, and
						// every later schedule on it then throws.
						action.run();
					} catch (Exception ex) {ex.printStackTrace();}
				}
			};
			// The first run comes after ms and then one every ms, so ms must be above 0. Because
			// the rate is fixed, runs missed while the thread was busy are made up in a burst.
			timer.scheduleAtFixedRate(task, ms, ms);
		}

		public synchronized void stop()
		{
			if (task != null)
			{
				task.cancel();
				task = null;
			}
		}

		public void release()
		{
			stop();
		}
	}

	/** Runs finishListener once, on the UI thread, n ms after run(n). */
	public static class DelayedAction
	{
		public FinishListener finishListener;
		/**
		 * Bound to the main looper, so the listener runs on the UI thread whichever thread calls
		 * run.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					FinishListener l = finishListener;
					if (l != null) l.onFinish(null);
				} catch (Exception ex) {ex.printStackTrace();}
			}
		};

		public void run(long ms)
		{
			// Each call posts the same Runnable again, so two calls before it fires run the
			// listener twice, each time with null args; release removes every pending post.
			handler.postDelayed(task, ms);
		}

		public void release()
		{
			handler.removeCallbacks(task);
			finishListener = null;
		}
	}

	/** FIFO that holds at most capacity items. */
	public static class BoundedQueue<T>
	{
		public int capacity;
		/**
		 * The oldest item is at the head, and poll returns and removes it, or returns null when
		 * the queue is empty.
		 */
		private final LinkedList<T> items = new LinkedList<T>();

		public BoundedQueue(int capacity)
		{
			this.capacity = capacity;
		}

		/** False, and nothing added, when the queue is full. */
		public synchronized boolean offer(T item)
		{
			// capacity is public and may be lowered; items already held stay until they are
			// polled.
			if (items.size() >= capacity) return false;
			items.add(item);
			return true;
		}

		public synchronized T poll()
		{
			return items.poll();
		}

		public synchronized int size()
		{
			return items.size();
		}

		public synchronized void clear()
		{
			items.clear();
		}

		public synchronized String toText()
		{
			StringBuilder builder = new StringBuilder();
			int i = 0;
			for (T item : items) builder.append(i++ + ": " + item + "\n");
			return builder.toString();
		}
	}

	/* ==============================================================
	 * Views
	 * ============================================================== */

	public static class BitmapLoader
	{
		/** The drawable scaled to width x height; null when it cannot be loaded. */
		public Bitmap loadBitmap(int id, int width, int height)
		{
			try
			{
				// decodeResource returns null for a resource it cannot decode; createScaledBitmap
				// then throws, and the catch turns that into null.
				Bitmap bitmap = BitmapFactory.decodeResource(Messenger.getInstance().resources, id);
				return Bitmap.createScaledBitmap(bitmap, width, height, true);
			} catch (Exception ex) {ex.printStackTrace();}
			return null;
		}
	}

	/**
	 * A tappable list shown over the surface in the activity's root layout. Tapping row i puts i
	 * in args[0] of action and runs it.
	 */
	public static class ResultListView
	{
		public Action action;
		private RelativeLayout root;
		private ListView listView;
		private ArrayAdapter<String> adapter;
		private final TextLabel label = new TextLabel();
		private final int width, height;
		private int selectedIndex = -1;

		public ResultListView(RelativeLayout root, GameView.Sprite owner, int width, int height)
		{
			this.root = root;
			this.width = width;
			this.height = height;
		}

		/** The rows of the list. */
		public TextLabel getLabel()
		{
			return label;
		}

		/** The row scrolled to when the list is shown; -1 for none. */
		public void setSelectedIndex(int index)
		{
			selectedIndex = index;
		}

		/** Shows items at (x, y) on background (a drawable, or white when 0). */
		public void show(float x, int y, String[] items, boolean tappable, int background)
		{
			try
			{
				label.clear();
				// The rows are rebuilt from items on each show; a null items array throws and is
				// caught, and the list is not shown.
				for (String item : items) label.setText(item);
				Context context = root.getContext();
				listView = new ListView(context)
				{
					@Override
					public boolean onTouchEvent(MotionEvent ev)
					{
						// A touch below the last row goes on to the surface beneath.
						if (ev.getAction() == MotionEvent.ACTION_DOWN && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) return false;
						return super.onTouchEvent(ev);
					}
				};
				// The adapter is backed by label.lines itself, so updateItem only needs to change
				// a line and call notifyDataSetChanged.
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, label.lines);
				listView.setAdapter(adapter);
				// When the list is not tappable its rows still show, but tapping a row does not
				// run action.
				listView.setEnabled(tappable);
				if (background != 0) listView.setBackgroundResource(background);
				else listView.setBackgroundColor(Color.WHITE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							if (action == null) return;
							if (action.args == null) action.args = new ArgList<Object>();
							// The row position goes in slot 0 as an Integer; later slots keep the
							// values the caller put there.
							action.args.put(0, position);
							action.run();
						} catch (Exception ex) {ex.printStackTrace();}
					}
				});
				listView.setX(x);
				listView.setY(y);
				// width and height are fixed sizes in pixels, and setX and setY place the list
				// inside root.
				root.addView(listView, new RelativeLayout.LayoutParams(width, height));
				// Applied after the list is added; setSelection scrolls that row to the top.
				if (selectedIndex >= 0) listView.setSelection(selectedIndex);
			} catch (Exception ex) {ex.printStackTrace();}
		}

		public void updateItem(int i, String text)
		{
			label.setLine(i, text);
			// Before show the label still changes, but show clears it and refills it from its
			// items.
			if (adapter != null) adapter.notifyDataSetChanged();
		}

		public void release()
		{
			try
			{
				// Removing the view from root takes the list off the screen; root is then dropped
				// so this object no longer holds the activity's layout.
				if (listView != null && root != null) root.removeView(listView);
				listView = null;
				adapter = null;
				root = null;
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/** A file chosen in the system picker. */
	public static class PickedFile
	{
		public InputStream stream;
		public String name;
		public String mimeType;
	}

	/** One text field; the first button passes its text to finishListener in args[0]. */
	public static class SaveDialog
	{
		public FinishListener finishListener;
		private final Context context;
		private final EditText field;

		public SaveDialog(Context context)
		{
			this.context = context;
			// One field serves every show, so its text stays between shows, and setDefaultName can
			// fill it before show.
			field = new EditText(context);
			field.setSingleLine(true);
		}

		public void setDefaultName(String name)
		{
			field.setText(name);
		}

		public void show(boolean cancelable, String title, String message, String saveText, String cancelText)
		{
			try
			{
				new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(field).setCancelable(cancelable)
					.setPositiveButton(saveText, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								if (finishListener == null) return;
								ArgList<Object> args = new ArgList<Object>();
								// The text is read when the button is tapped and goes in slot 0 of
								// a new list.
								args.add(field.getText().toString());
								finishListener.onFinish(args);
							} catch (Exception ex) {ex.printStackTrace();}
						}
					})
					.setNegativeButton(cancelText, null).show();
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/** A button (view) that runs action with the field given to the constructor in args[0]. */
	public static class InputDialog
	{
		public final Action action = new Action();
		public final Button view;

		public InputDialog(EditText field, String title, Context context)
		{
			// Slot 0 holds the EditText itself, not its text, so the listener can read whatever is
			// typed when the button is tapped.
			action.args = new ArgList<Object>();
			action.args.put(0, field);
			view = new Button(context);
			view.setText(title);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						action.run();
					} catch (Exception ex) {ex.printStackTrace();}
				}
			});
		}
	}

	/* ==============================================================
	 * Files
	 * ============================================================== */

	public static boolean fileExists(String path)
	{
		// A null path gives false instead of throwing.
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path)
	{
		// False when the file is missing or cannot be deleted; a null path throws.
		return new File(path).delete();
	}

	/** null on success, else an error message. */
	public static String renameFile(String oldPath, String newPath)
	{
		return new File(oldPath).renameTo(new File(newPath)) ? null : "실패: 이름을 변경할 수 없습니다";
	}

	/** Writes data into dir + name at a byte offset, emptying the file first when truncate is set; null on success, else an error message. */
	public static String saveBytes(boolean truncate, byte[] data, String dir, String name, long offset)
	{
		// dir and name are joined as they are, so dir must end in '/', as the first part from
		// splitPath does. The "rw" mode creates the file when it is missing.
		try (RandomAccessFile file = new RandomAccessFile(dir + name, "rw"))
		{
			if (truncate) file.setLength(0L);
			// Without truncate, only the bytes from offset to offset + data.length change, so
			// several values can share one file at fixed offsets.
			file.seek(offset);
			file.write(data);
			return null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "실패: 파일을 저장할 수 없습니다 (" + name + ")";
		}
	}

	public static String writeFile(byte value, String dir, String name, int offset)
	{
		return saveBytes(false, new byte[] {value}, dir, name, offset);
	}

	public static String writeFile(int value, String dir, String name, int offset)
	{
		// ByteBuffer writes big-endian, the order that RandomAccessFile.readInt reads, so 1 is
		// stored as 00 00 00 01 and reads back as 1.
		return saveBytes(false, ByteBuffer.allocate(Integer.BYTES).putInt(value).array(), dir, name, offset);
	}

	public static String writeFile(long value, String dir, String name, int offset)
	{
		return saveBytes(false, ByteBuffer.allocate(Long.BYTES).putLong(value).array(), dir, name, offset);
	}

	/** The int written by writeFile at offset; 0 when it cannot be read. */
	public static int readInt(String path, int offset)
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			file.seek(offset);
			// Fewer than four bytes after offset throws EOFException, which is caught here, so a
			// stored 0 and a failure both return 0.
			return file.readInt();
		} catch (Exception ex) {ex.printStackTrace();}
		return 0;
	}

	public static long readLong(String path, int offset)
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			file.seek(offset);
			return file.readLong();
		} catch (Exception ex) {ex.printStackTrace();}
		return 0L;
	}

	/** The sorted names in dir ending in "." + ext; null when there are none. */
	public static String[] listFiles(String dir, String ext)
	{
		// null when dir is missing or is not a folder.
		String[] names = new File(dir).list();
		if (names == null) return null;
		ArrayList<String> found = new ArrayList<String>();
		for (String name : names)
		{
			if (checkExtension(name, ext)) found.add(name);
		}
		if (found.isEmpty()) return null;
		String[] result = found.toArray(new String[found.size()]);
		// Sorted by char value, so names that start in uppercase come before lowercase ones.
		sortStrings(result);
		return result;
	}

	public static boolean checkExtension(String name, String ext)
	{
		// The test ignores case, so "A.TXT" matches ext "txt"; Locale.ROOT makes the lowercasing
		// the same in every locale.
		return name != null && name.toLowerCase(Locale.ROOT).endsWith("." + ext.toLowerCase(Locale.ROOT));
	}

	/** {folder ending in '/', name} */
	public static String[] splitPath(String path)
	{
		if (path == null) return null;
		int slash = path.lastIndexOf('/');
		// With no slash, slash is -1 and the result is {"", path}; "/a/b.txt" gives {"/a/",
		// "b.txt"}.
		return new String[] {path.substring(0, slash + 1), path.substring(slash + 1)};
	}

	/** The path without its last part: "/a/b" gives "/a", "/a" gives "". */
	public static String getParentPath(String path)
	{
		int slash = path.lastIndexOf('/');
		return slash > 0 ? path.substring(0, slash) : "";
	}

	/** The name without its extension. */
	public static String baseName(String name)
	{
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name such as ".hidden" whole; "a.b.c" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getMimeType(String name)
	{
		int dot = name.lastIndexOf('.');
		if (dot < 0) return null;
		// The extension is lowercased, so "x.JPG" is looked up as "jpg"; the result is null when
		// there is no dot or the extension is unknown.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/** False when the name holds a character that a file name cannot. */
	public static boolean isValidName(String name)
	{
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Characters below space, such as tab and newline, are rejected along with the listed
			// ones.
			if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0) return false;
		}
		return true;
	}

	/** The current time, as a name for a file saved without one. */
	public static String defaultName()
	{
		// The name holds only digits and an underscore, so it passes isValidName; Locale.US keeps
		// the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	public static void sortStrings(String[] names)
	{
		Arrays.sort(names);
	}

	/* ==============================================================
	 * Text
	 * ============================================================== */

	/** True for null or blank text. */
	public static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	/** True when a helper returned an error message. */
	public static boolean hasError(String result)
	{
		// The helpers here return null on success, so null or blank text means no error.
		return !isEmpty(result);
	}

	public static boolean isSameText(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean startsWithAt(String text, int index, String marker)
	{
		// An index outside the text gives false instead of throwing.
		return text.startsWith(marker, index);
	}

	public static boolean isDigitChar(char c)
	{
		// Only ASCII digits count, unlike Character.isDigit in normalizeDigits, which also accepts
		// digits of other scripts.
		return c >= '0' && c <= '9';
	}

	public static boolean isAlphaChar(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static String trim(String s)
	{
		return s == null ? null : s.trim();
	}

	/** The number in text, 0 when there is none. */
	public static int parseInt(String s)
	{
		try
		{
			// Null text, a non-number such as "1,200" and a number beyond int range all end in the
			// catch and give 0; clean the text with normalizeDigits first.
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {ex.printStackTrace();}
		return 0;
	}

	/** Keeps the digits and the sign of a typed number, up to a decimal point: "1,200개" gives "1200". */
	public static String normalizeDigits(String s)
	{
		if (s == null) return null;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Everything after the first point is dropped, so "-1.5" gives "-1"; a minus sign is
			// kept wherever it stands.
			if (c == '.') break;
			if (Character.isDigit(c) || c == '-') builder.append(c);
		}
		return builder.toString();
	}

	/** The comma-separated values of an entry such as "1분,200" or "1분,200,3,6.2초". */
	public static String[] splitValues(String s)
	{
		// split drops trailing empty values, so "1,2,," gives {"1", "2"}; spaces around values are
		// kept.
		return s == null ? null : s.split(",");
	}

	/** The items from index from on, one a line. */
	public static String joinFrom(String[] items, int from)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = from; i < items.length; i++)
		{
			// No break comes before the first item or after the last; a from at or past the end
			// gives "".
			if (i > from) builder.append("\n");
			builder.append(items[i]);
		}
		return builder.toString();
	}

	public static String getText(EditText field)
	{
		return field == null ? null : field.getText().toString();
	}

	public static String getCurrentTimeText()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getExceptionTraceString(Exception e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/* ==============================================================
	 * Device
	 * ============================================================== */

	/** Maker and model, such as "Samsung SM-G935S"; null when the model is unknown. */
	public static String getDeviceModel()
	{
		String maker = Build.MANUFACTURER, model = Build.MODEL;
		if (isEmpty(model)) return null;
		// The maker is left out when the model already begins with it, compared without case, so
		// the maker's name does not appear twice.
		String name = (maker != null && !model.toLowerCase(Locale.ROOT).startsWith(maker.toLowerCase(Locale.ROOT))) ? maker + " " + model : model;
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context)
	{
		try
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception ex) {ex.printStackTrace();}
		// Any failure while reading the connection state gives false.
		return false;
	}
}
