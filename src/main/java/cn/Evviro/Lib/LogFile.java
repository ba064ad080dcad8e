/*
 * Writes log messages to Logcat and, when file output is on, appends each one as a timestamped
 * line to a text file with one file per day. The shared writer out is guarded by m_lock. Each file
 * write opens out through init(), writes one line and closes it again through close(), so no
 * handle stays open between messages. createFilePath uses external storage when it is mounted and
 * an internal directory otherwise, and builds root/<m_logPath>/log/log<yyMMdd>.txt.
 */
package cn.Evviro.Lib;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {

	public static final String TAG = "log";
	/**
	 * A directory under the storage root, not a file name; init(String, boolean) replaces it.
	 */
	public static String m_logPath = "log";
	/**
	 * Default target for v(tag, msg). When it is false, init() opens nothing, so even calls
	 * passing writeFile true reach only Logcat.
	 */
	public static boolean m_isToFile = true;
	private static Object m_lock = new Object();
	private static OutputStreamWriter out = null;

	public static void init() {
		if (m_isToFile) {
			// The writer is closed first so the current date and path are used again. The null
			// check under the lock then avoids a second open if another thread opened out between
			// the two locked sections.
			close();

			synchronized (m_lock) {
				if (out != null) {
					return;
				}

				File file = createFilePath(m_logPath);
				if (file != null) {
					try {
						// Append mode keeps the day's earlier lines. FileOutputStream creates a
						// missing file, which is why createFilePath is called without
						// isCreateFile. On failure out stays null and later file writes return
						// without output.
						out = new OutputStreamWriter(new FileOutputStream(file,
								true), "UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void init(String path, boolean writeFile) {
		m_logPath = path;
		m_isToFile = writeFile;
		init();
	}

	public static void close() {
		synchronized (m_lock) {
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void d(String tag, String msg) {
		// Logs only when isRelease() returns false.
		if (GlobalData.getConfig().isRelease() == false) {
			v(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		v(tag, msg, m_isToFile);
	}

	public static void v(String tag, String msg, boolean writeFile) {
		Log.v(tag, msg);

		if (writeFile) {
			// 每次写日志时打开文件，写完后关闭
			if (out == null) {
				init();
			}

			synchronized (m_lock) {
				if (out == null) {
					return;
				}

				// Each line reads "<yyyy-MM-dd HH:mm:ss.SSS> <tag> <msg>" and ends with CRLF.
				SimpleDateFormat formatTime = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
				String str = formatTime.format(new Date()) + " " + tag + " "
						+ msg + "\r\n";

				try {
					out.write(str);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Closing after every line pushes it to disk, and the next call reopens the file
			// through init().
			close();
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		e.printStackTrace(pw);
		String str = sw.toString();
		// Unlike v(Exception), this always asks for file output, but it is still dropped when
		// m_isToFile is false.
		v(TAG, str, true);
	}

	public static void v(Exception e) {
		v(e, m_isToFile);
	}

	public static void v(Exception e, boolean wirteToFile) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		e.printStackTrace(pw);
		String str = sw.toString();
		v(TAG, str, wirteToFile);
	}

	private static File createFilePath(String path) {
		return createFilePath(path, System.currentTimeMillis(), false);
	}

	/**
	 * Returns null only when the directory is missing and mkdirs fails, or when createNewFile
	 * throws. With path "log", the result is root/log/log/log<yyMMdd>.txt.
	 */
	private static File createFilePath(String path, long timeMillis,
			boolean isCreateFile) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			// 无SD卡时存于内存中
			if (Build.MODEL.indexOf("HTC T528d") != -1) {
				root = new File("/mnt/emmc/");
			} else {
				root = GlobalData.getContext().getFilesDir();
			}
		}

		SimpleDateFormat formatTime = new SimpleDateFormat("yyMMdd",
				Locale.CHINA);
		String time = formatTime.format(new Date(timeMillis));
		String relativePath = path + File.separator + "log" + File.separator;
		
		File dir = new File(root, relativePath);
		if (!dir.exists()) {
			boolean mk = dir.mkdirs();
			if(!mk)
			{
				Log.e("LogFile", "mkdir error dir:" + dir.getAbsolutePath());
				return null;
			}
		}
		// The name depends only on the yyMMdd of timeMillis, so every write on one day appends to
		// the same file.
		File f = new File(dir, "log" + time + ".txt");
		
		if (!f.exists() && isCreateFile) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				f = null;
			}
		}
		return f;
	}
}
