/*
 * Singleton helper for files on the device: recursive delete and size, folder creation, text and
 * PNG writing, page-ordered listing, storage folders, space figures and human-readable sizes.
 * Writing goes through a per-thread part file that is then moved into place. readAll loads a whole
 * stream into memory, for reading and writing alike.
 */
package de.pelsavia.framework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Files and folders on the device.
 */
public class FileSystemHelper extends BasicClass {

	private static FileSystemHelper instance = null;

	public static FileSystemHelper getInstance() {
		if (instance == null) {
			instance = new FileSystemHelper();
		}
		return instance;
	}

	/** The folder with everything in it. */
	public boolean deleteFolder(File folder) {
		// listFiles gives null for a plain file, so a file is simply deleted; the result is only
		// the given folder's own delete.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		return folder.delete();
	}

	public boolean makeDir(String path) {
		File dir = new File(path);
		// An existing directory counts as success; mkdirs also makes missing parents.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** @return the file's text, "" when it can't be read */
	public String readStringFromFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			getLogger().error(e);
			return "";
		}
	}

	/** Writes the stream into the file (folders made as needed) and closes the stream. */
	public boolean writeStringToFile(InputStream in, File file) {
		makeDir(file.getParent());
		// Written beside it and renamed, so the file exists only once it is whole (downloads check exists());
		// each thread writes its own part, so two downloads of one file (the reader's current page and the
		// download of the other pages) don't write into or move away each other's.
		File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
			out.write(readAll(input));
		} catch (IOException e) {
			getLogger().error(e);
			return false;
		}
		try {
			// REPLACE_EXISTING lets the second of two finished writers overwrite the first one's
			// complete file.
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			getLogger().error(e);
			return false;
		}
	}

	public boolean savePng(File file, Bitmap bitmap) {
		makeDir(file.getParent());
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			getLogger().error(e);
			return false;
		}
	}

	/** The folder's files in page order: by the number their names start with. */
	public File[] getSortedThumbFileList(String dir) {
		File[] files = new File(dir).listFiles(File::isFile);
		if (files != null) {
			// Ties on the number, and names without one, are ordered by name.
			Arrays.sort(files, Comparator.comparingLong(FileSystemHelper::leadingNumber).thenComparing(File::getName));
		}
		return files;
	}

	private static long leadingNumber(File file) {
		// "12_page.jpg" gives 12; "cover.jpg" has no leading digits and gives Long.MAX_VALUE, so
		// it sorts last.
		String digits = file.getName().replaceFirst("^(\\d*).*$", "$1");
		return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits);
	}

	/** The bytes taken by the given files and folders. */
	public long getPathsSize(Collection<String> paths) {
		long size = 0;
		for (String path : paths) {
			size += size(new File(path));
		}
		return size;
	}

	private long size(File file) {
		// Files give null here and count their length; a missing path counts 0.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += size(child);
		}
		return size;
	}

	/** The app's storage folders: the internal one first, then each mounted external one. */
	public List<File> availableStorageDirectories(Context context) {
		List<File> dirs = new ArrayList<>();
		dirs.add(context.getFilesDir());
		// Entries are null for external storage that is not currently available, so they are left
		// out.
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir != null) {
				dirs.add(dir);
			}
		}
		return dirs;
	}

	public long availableMemory(String path) {
		// Bytes free for the app on the path's file system.
		return new StatFs(path).getAvailableBytes();
	}

	public long totalMemory(String path) {
		return new StatFs(path).getTotalBytes();
	}

	/** A byte count for people, e.g. "1,5 GB" (si: steps of 1000, else 1024). */
	public String humanize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		// exp picks the unit, e.g. 1536 bytes in steps of 1024 give exp 1, so 1.5 with "k", shown
		// as "1,5 kB" in German format.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		return String.format(Locale.GERMAN, "%.1f %sB", bytes / Math.pow(unit, exp), "kMGTPE".charAt(exp - 1));
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until the stream ends; the caller closes the stream.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
