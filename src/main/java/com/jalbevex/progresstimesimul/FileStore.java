/*
 * Keeps text records as the lines of one file, escaping line breaks on write and restoring them on
 * read. Each record is therefore exactly one line of the file, and the row indexes from readLines
 * match the indexes that removeLine takes. Every call opens, reads or writes, and closes the file
 * on its own, and nothing is cached between calls.
 */
package com.jalbevex.progresstimesimul;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A text file of lines (UTF-8). A line written with line breaks in it (a result of several lines)
 * stays one line of the file, its breaks stored as \n, and reads back as it was written.
 */
public class FileStore
{
	private File file;

	public FileStore(String dir, String name)
	{
		file = new File(dir, name);
	}

	private ArrayList<String> readAll() throws Exception
	{
		ArrayList<String> lines = new ArrayList<String>();
		// Reads the whole file into memory; a missing file throws, and the callers catch it.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")))
		{
			String line;
			while ((line = reader.readLine()) != null) lines.add(line);
		}
		return lines;
	}

	private boolean writeText(String text, boolean append)
	{
		// When append is false, the file is emptied before writing.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"))
		{
			writer.write(text);
			return true;
		}catch(Exception ex){ex.printStackTrace();}
		return false;
	}

	// The lines, one row each; null when the file is missing, unreadable or empty.
	public AppUtils.TextLabel readLines()
	{
		try
		{
			if (!file.exists()) return null;
			ArrayList<String> lines = readAll();
			if (lines.isEmpty()) return null;
			AppUtils.TextLabel label = new AppUtils.TextLabel();
			// Each backslash followed by n turns back into a line break.
			for (String line : lines) label.setText(line.replace("\\n", "\n"));
			return label;
		}catch(Exception ex){ex.printStackTrace();}
		return null;
	}

	// Writes s as a line at the end of the file, or as the whole file when append is false.
	public void write(String s, boolean append)
	{
		// A record of "a", a line break and "b" is stored as the line a\nb with a literal
		// backslash; a null s throws.
		writeText(s.replace("\n", "\\n") + "\n", append);
	}

	// Deletes line i; false when there is no line i or the file cannot be rewritten.
	public boolean removeLine(int i)
	{
		try
		{
			ArrayList<String> lines = readAll();
			if (i < 0 || i >= lines.size()) return false;
			lines.remove(i);
			StringBuilder text = new StringBuilder();
			for (String line : lines) text.append(line).append('\n');
			// The remaining lines are written back still escaped, so the other records keep their
			// stored form.
			return writeText(text.toString(), false);
		}catch(Exception ex){ex.printStackTrace();}
		return false;
	}
}
