package com.quavetor.gui.controller;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.backend.JsonDevice;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.platform.IPlatform;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for exporting support data including device info, logs, and system information.
 */
public class SupportData
{
	/**
	 * Receives percent on a scale of 0 to total. Export always passes total 100, and the values it
	 * reports never decrease.
	 */
	public interface ProgressCallback
	{
		void reportProgress(String message, int percent, int total);
	}

	/**
	 * Result of a support data export operation.
	 */
	public static class ExportResult
	{
		/**
		 * Failure results always carry zero counts and a null output file. Success results always
		 * carry a null error message.
		 */
		private final boolean success;
		private final String errorMessage;
		private final int deviceCount;
		private final int logFileCount;
		private final int crashFileCount;
		private final File outputFile;

		private ExportResult(boolean success, String errorMessage, int deviceCount,
				int logFileCount, int crashFileCount, File outputFile)
		{
			this.success = success;
			this.errorMessage = errorMessage;
			this.deviceCount = deviceCount;
			this.logFileCount = logFileCount;
			this.crashFileCount = crashFileCount;
			this.outputFile = outputFile;
		}

		public static ExportResult success(int deviceCount, int logFileCount,
				int crashFileCount, File outputFile)
		{
			return new ExportResult(true, null, deviceCount, logFileCount, crashFileCount, outputFile);
		}

		public static ExportResult failure(String errorMessage)
		{
			return new ExportResult(false, errorMessage, 0, 0, 0, null);
		}

		public boolean isSuccess()
		{
			return success;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public int getDeviceCount()
		{
			return deviceCount;
		}

		public int getLogFileCount()
		{
			return logFileCount;
		}

		public int getCrashFileCount()
		{
			return crashFileCount;
		}

		public File getOutputFile()
		{
			return outputFile;
		}
	}

	/**
	 * Functional interface for filtering files by name.
	 */
	public interface FileNameFilter
	{
		/**
		 * Called with the bare file name, not a path, so filters can only match on names.
		 */
		boolean accept(String fileName);
	}

	/**
	 * Exports support data including device information, log files, crash files, configuration, and system
	 * information.
	 * @param outputFile The file to write the ZIP archive to.
	 * @param devices The devices to export.
	 * @param logDirectory The log directory to scan for recent log files.
	 * @param platform The platform for retrieving system information.
	 * @param configJson The configuration JSON to include in the export. May be null to omit.
	 * @param progressCallback Optional callback to report progress (may be null).
	 * @return ExportResult indicating success/failure and counts of exported items.
	 */
	public static ExportResult export(File outputFile, IDevices devices, File logDirectory,
			IPlatform platform, JsonElement configJson, ProgressCallback progressCallback)
	{
		// Look-back window shared by the log and crash scans. 24 hours puts the cutoff 86,400,000
		// ms before the scan starts.
		int recentHours = 24;

		try
		{
			// Progress bands on the 0–100 scale: devices 0–20, scanning 25–27, ZIP setup 30–37,
			// log files 37–67, crash files 67–72, system information 72–90, finalizing 95, done
			// 100.
			if (progressCallback != null)
			{
				progressCallback.reportProgress("Starting export...", 0, 100);
			}

			// Create devices JSON array
			JsonArray devicesArray = new JsonArray();
			int deviceCount = 0;
			// With null or no devices the loop is skipped, and devices.json is still written
			// holding an empty array.
			if (devices != null && devices.numDevices() > 0)
			{
				deviceCount = devices.numDevices();
				for (int i = 0; i < deviceCount; i++)
				{
					IDevice device = devices.deviceAtIndex(i);
					JsonDevice jsonDevice = new JsonDevice(device);
					JsonObject deviceJson = jsonDevice.getJsonElement();
					devicesArray.add(deviceJson);

					if (progressCallback != null)
					{
						// Integer division spreads devices over 0–20. With 3 devices the values
						// are 6, 13 and 20, so the last device always reaches 20.
						int progress = (i + 1) * 20 / deviceCount;
						progressCallback.reportProgress(
								"Processing device " + (i + 1) + " of " + deviceCount + "...",
								progress, 100);
					}
				}
			}

			if (progressCallback != null)
			{
				progressCallback.reportProgress("Creating device JSON...", 20, 100);
			}

			// Create the devices JSON string
			String devicesJson = devicesArray.toString();

			// Get recent log files
			if (progressCallback != null)
			{
				progressCallback.reportProgress("Scanning for log files...", 25, 100);
			}
			// getRecentFiles skips a null directory, which there is when no debug log is kept.
			List<File> recentLogFiles = getRecentFiles(Collections.singletonList(logDirectory), recentHours,
					fileName -> fileName.endsWith(".log"));

			// Get recent crash files
			if (progressCallback != null)
			{
				progressCallback.reportProgress("Scanning for crash files...", 27, 100);
			}
			// The filter matches JVM fatal-error logs, which are named hs_err_pid<pid>.log.
			List<File> recentCrashFiles = getRecentFiles(List.of(JvmCrashLocator.getPredictedCrashDir().toFile()), recentHours,
					fileName -> fileName.startsWith("hs_err_pid") && fileName.endsWith(".log"));

			if (progressCallback != null)
			{
				progressCallback.reportProgress("Creating ZIP file...", 30, 100);
			}

			// Closing the stream when this block exits writes the ZIP central directory. The file
			// is a complete archive only after that, which happens before success is reported.
			try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outputFile)))
			{
				// Add devices.json
				ZipEntry devicesEntry = new ZipEntry("devices.json");
				zipOut.putNextEntry(devicesEntry);
				zipOut.write(devicesJson.getBytes("UTF-8"));
				zipOut.closeEntry();

				if (progressCallback != null)
				{
					progressCallback.reportProgress("Adding devices.json...", 35, 100);
				}

				// Add config.json if provided
				if (configJson != null)
				{
					String configJsonStr = configJson.toString();
					ZipEntry configEntry = new ZipEntry("config.json");
					zipOut.putNextEntry(configEntry);
					zipOut.write(configJsonStr.getBytes("UTF-8"));
					zipOut.closeEntry();
					if (progressCallback != null)
					{
						progressCallback.reportProgress("Adding config.json...", 37, 100);
					}
				}

				// Add log files
				int logFileIndex = 0;
				int totalLogFiles = recentLogFiles.size();
				for (File logFile : recentLogFiles)
				{
					// Files found by the scan may be gone by now. Such files are skipped without
					// advancing logFileIndex.
					if (logFile.exists() && logFile.isFile())
					{
						// Entry names use the bare file name. They stay unique because the scan
						// covers a single directory.
						ZipEntry logEntry = new ZipEntry("logs/" + logFile.getName());
						// If a log file cannot be opened or read, the IOException ends the whole
						// export with a failure result rather than skipping that file.
						zipOut.putNextEntry(logEntry);

						try (FileInputStream fis = new FileInputStream(logFile))
						{
							byte[] buffer = new byte[8192];
							int bytesRead;
							while ((bytesRead = fis.read(buffer)) != -1)
							{
								zipOut.write(buffer, 0, bytesRead);
							}
						}

						zipOut.closeEntry();
						logFileIndex++;

						if (progressCallback != null)
						{
							// Log files fill 37–67. With 4 files the values are 44, 52, 59 and 67.
							int progress = 37 + (logFileIndex * 30 / Math.max(totalLogFiles, 1));
							progressCallback.reportProgress(
									"Adding log file " + logFileIndex + " of " + totalLogFiles + "...",
									progress, 100);
						}
					}
				}

				// Add crash files
				int crashFileIndex = 0;
				int totalCrashFiles = recentCrashFiles.size();
				for (File crashFile : recentCrashFiles)
				{
					if (crashFile.exists() && crashFile.isFile())
					{
						ZipEntry crashEntry = new ZipEntry("crash/" + crashFile.getName());
						zipOut.putNextEntry(crashEntry);

						try (FileInputStream fis = new FileInputStream(crashFile))
						{
							byte[] buffer = new byte[8192];
							int bytesRead;
							while ((bytesRead = fis.read(buffer)) != -1)
							{
								zipOut.write(buffer, 0, bytesRead);
							}
						}

						zipOut.closeEntry();
						crashFileIndex++;

						if (progressCallback != null)
						{
							// Crash files fill 67–72. With 2 files the values are 69 and 72.
							int progress = 67 + (crashFileIndex * 5 / Math.max(totalCrashFiles, 1));
							progressCallback.reportProgress(
									"Adding crash file " + crashFileIndex + " of " + totalCrashFiles + "...",
									progress, 100);
						}
					}
				}

				if (progressCallback != null)
				{
					progressCallback.reportProgress("Collecting system information...", 72, 100);
				}

				// Add system information
				if (platform != null)
				{
					// A null platform leaves out the whole system/ folder, hostname included.
					addSystemInformation(zipOut, platform, progressCallback);
				}

				if (progressCallback != null)
				{
					progressCallback.reportProgress("Finalizing ZIP file...", 95, 100);
				}
			}

			if (progressCallback != null)
			{
				progressCallback.reportProgress("Export complete!", 100, 100);
			}

			// Counts come from the scan lists, so they include files that were skipped above
			// because they no longer existed.
			return ExportResult.success(deviceCount, recentLogFiles.size(), recentCrashFiles.size(),
					outputFile);
		}
		catch (IOException e)
		{
			// getMessage() may return null, so the failure's error message may be null too.
			return ExportResult.failure(e.getMessage());
		}
		catch (UncheckedIOException e)
		{
			return ExportResult.failure(e.getCause().getMessage());
		}
	}

	/**
	 * Gets all files in the specified directories modified within the specified time period.
	 * @param directories The directories to search.
	 * @param hours The number of hours to look back.
	 * @param filter A filter to determine which files to include.
	 * @return A list of files that match the criteria.
	 */
	public static List<File> getRecentFiles(List<File> directories, int hours, FileNameFilter filter)
	{
		List<File> recentFiles = new ArrayList<>();
		// The cutoff is taken once before scanning, so every directory uses the same window. The
		// long literals keep the product in long arithmetic for large hour values.
		long cutoffTime = System.currentTimeMillis() - (hours * 60L * 60L * 1000L);

		// A null list yields an empty result. Null, missing or non-directory entries are skipped
		// one by one below.
		if (directories == null)
		{
			return recentFiles;
		}

		for (File directory : directories)
		{
			if (directory == null || !directory.exists() || !directory.isDirectory())
			{
				continue;
			}

			try
			{
				// listFiles returns null when the directory cannot be read, which yields no files
				// rather than an error.
				File[] allFiles = directory.listFiles();
				if (allFiles != null)
				{
					for (File file : allFiles)
					{
						// Only direct children are checked; subdirectories are never descended
						// into. filter must be non-null once a directory holds any regular file.
						if (file.isFile() && filter.accept(file.getName())
								&& isRecentFile(file, cutoffTime))
						{
							recentFiles.add(file);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Ignore errors, just skip this file or directory
			}
		}

		return recentFiles;
	}

	/**
	 * Checks if a file was modified within the specified time period.
	 * @param file The file to check.
	 * @param cutoffTime The cutoff time in milliseconds since epoch.
	 * @return true if the file was modified at or after the cutoff time.
	 */
	public static boolean isRecentFile(File file, long cutoffTime)
	{
		try
		{
			FileTime fileTime = Files.getLastModifiedTime(file.toPath());
			// A file modified exactly at the cutoff still counts. A file whose time cannot be read
			// is treated as not recent.
			return fileTime.toMillis() >= cutoffTime;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Adds system information to the ZIP file. This includes hostname, platform-specific network
	 * configuration, and system information.
	 * @param zipOut The ZIP output stream.
	 * @param platform The platform for determining OS-specific commands.
	 * @param progressCallback Optional callback to report progress (may be null).
	 */
	private static void addSystemInformation(ZipOutputStream zipOut, IPlatform platform,
			ProgressCallback progressCallback) throws IOException
	{
		// Add hostname
		String hostname = getHostname();
		// Always written when system information is collected, with "unknown" used if the name
		// cannot be resolved.
		ZipEntry hostnameEntry = new ZipEntry("system/hostname.txt");
		zipOut.putNextEntry(hostnameEntry);
		zipOut.write(hostname.getBytes(StandardCharsets.UTF_8));
		zipOut.closeEntry();

		if (progressCallback != null)
		{
			progressCallback.reportProgress("Collecting system information...", 75, 100);
		}

		// Add platform-specific system information
		switch (platform.getPlatformType())
		{
			case 0: // Windows
				addWindowsSystemInfo(zipOut, progressCallback);
				break;
			case 1: // macOS
				addMacOSSystemInfo(zipOut, progressCallback);
				break;
			case 2: // Linux
				addLinuxSystemInfo(zipOut, progressCallback);
				break;
			default:
				break;
		}

		if (progressCallback != null)
		{
			progressCallback.reportProgress("System information collected", 90, 100);
		}
	}

	/**
	 * Collects Windows-specific system information.
	 */
	private static void addWindowsSystemInfo(ZipOutputStream zipOut, ProgressCallback progressCallback)
			throws IOException
	{
		// The Windows steps fill 75–90. With 4 steps the values are 78, 82, 86 and 90.
		// commandIndex advances only when a callback exists, since it is used solely for progress.
		int totalCommands = 4;
		int commandIndex = 0;

		// Network configuration
		addCommandOutput(zipOut, "system/ipconfig.txt", "ipconfig", "/all");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network configuration...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// System information
		addCommandOutput(zipOut, "system/systeminfo.txt", "systeminfo");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting system information...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Running processes
		addCommandOutput(zipOut, "system/tasklist.txt", "tasklist", "/V");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting running processes...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Network connections
		addCommandOutput(zipOut, "system/netstat.txt", "netstat", "-ano");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network statistics...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}
	}

	/**
	 * Collects macOS-specific system information.
	 */
	private static void addMacOSSystemInfo(ZipOutputStream zipOut, ProgressCallback progressCallback)
			throws IOException
	{
		// The hosts file copy counts as the fifth step, giving 78, 81, 84, 87 and 90.
		int totalCommands = 5;
		int commandIndex = 0;

		// System profile
		addCommandOutput(zipOut, "system/system_profile.xml", "system_profiler", "-detailLevel", "basic",
				"-xml");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting system profile...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Network interfaces
		addCommandOutput(zipOut, "system/ifconfig.txt", "ifconfig");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network interfaces...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Running processes
		addCommandOutput(zipOut, "system/ps.txt", "ps", "-ef");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting running processes...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Network settings
		addCommandOutput(zipOut, "system/networksetup.txt", "networksetup", "-listallhardwareports");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network configuration...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Hosts file
		addFileToZip(zipOut, "system/hosts.txt", new File("/etc/hosts"));
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting hosts file...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}
	}

	/**
	 * Collects Linux-specific system information.
	 */
	private static void addLinuxSystemInfo(ZipOutputStream zipOut, ProgressCallback progressCallback)
			throws IOException
	{
		// Seven steps, two of them file copies, giving 77, 79, 81, 83, 85, 87 and 90.
		int totalCommands = 7;
		int commandIndex = 0;

		// Network interfaces
		addCommandOutput(zipOut, "system/ifconfig.txt", "ifconfig", "-a");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network interfaces...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// A command that cannot be started produces no entry, and the remaining steps still run.
		addCommandOutput(zipOut, "system/ip-addr.txt", "ip", "addr");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting IP addresses...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Running processes
		addCommandOutput(zipOut, "system/ps.txt", "ps", "-ef");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting running processes...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// System information
		addCommandOutput(zipOut, "system/uname.txt", "uname", "-a");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting system information...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Distribution info
		addFileToZip(zipOut, "system/os-release.txt", new File("/etc/os-release"));
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting distribution info...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Hosts file
		addFileToZip(zipOut, "system/hosts.txt", new File("/etc/hosts"));
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting hosts file...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}

		// Network statistics
		addCommandOutput(zipOut, "system/netstat.txt", "netstat", "-ano");
		if (progressCallback != null)
		{
			commandIndex++;
			progressCallback.reportProgress("Collecting network statistics...",
					75 + (commandIndex * 15 / totalCommands), 100);
		}
	}

	/**
	 * Runs a system command and adds its output to the ZIP file.
	 */
	private static void addCommandOutput(ZipOutputStream zipOut, String entryName, String... command)
	{
		try
		{
			ProcessBuilder pb = new ProcessBuilder(command);
			// Merging stderr into stdout lets one stream drain everything, so the process cannot
			// stall on a full error pipe, and error text lands in the same entry.
			pb.redirectErrorStream(true);
			Process process = pb.start();

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				// Output is decoded as UTF-8 and each line rewritten with '\n', so CRLF line ends
				// become LF.
				while ((line = reader.readLine()) != null)
				{
					outputStream.write(line.getBytes(StandardCharsets.UTF_8));
					outputStream.write('\n');
				}
			}

			// Waits only after reading to end of stream. The exit code is ignored, so output from
			// a failing command is still stored.
			process.waitFor();

			byte[] output = outputStream.toByteArray();
			// Empty output adds no entry.
			if (output.length > 0)
			{
				try
				{
					ZipEntry entry = new ZipEntry(entryName);
					zipOut.putNextEntry(entry);
					zipOut.write(output);
					zipOut.closeEntry();
				}
				catch (IOException e)
				{
					throw new UncheckedIOException(e);
				}
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new UncheckedIOException(
					new InterruptedIOException("Interrupted while collecting system information"));
		}
		catch (UncheckedIOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Silently ignore errors during command execution
		}
	}

	/**
	 * Adds a file to the ZIP file if it exists and is readable.
	 */
	private static void addFileToZip(ZipOutputStream zipOut, String entryName, File file)
	{
		// Checked before putNextEntry, so a missing or unreadable file leaves no empty entry in
		// the archive.
		if (!file.exists() || !file.isFile() || !file.canRead())
		{
			return;
		}

		try
		{
			ZipEntry entry = new ZipEntry(entryName);
			zipOut.putNextEntry(entry);

			try (FileInputStream fis = new FileInputStream(file))
			{
				byte[] buffer = new byte[8192];
				int bytesRead;
				while ((bytesRead = fis.read(buffer)) != -1)
				{
					zipOut.write(buffer, 0, bytesRead);
				}
			}

			zipOut.closeEntry();
		}
		catch (IOException e)
		{
			// Silently ignore errors during file copying
		}
	}

	/**
	 * Gets the hostname of the local machine.
	 */
	private static String getHostname()
	{
		try
		{
			// Any failure here, not only UnknownHostException, gives "unknown".
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "unknown";
		}
	}
}
