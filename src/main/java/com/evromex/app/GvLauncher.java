package com.evromex.app;

import com.evromex.util.logger.GvLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

/**
 * Runs external commands.
 */
public class GvLauncher {

	/**
	 * Runs the command in directory (the working directory when null) with the environment
	 * entries ("name=value") added. The input stream, when given, is written to the command's
	 * input, and the prompt response after it, as to a sudo prompt. Synchronous, it waits
	 * (timeoutMillis 0 is no limit) and returns the command's output text, which is also copied
	 * to outputStream and errorStream when given; it returns the Exception when the command
	 * can't start, fails or times out. Asynchronous, it returns the started Process.
	 */
	public Object launch(String[] command, String[] environment, File directory,
			OutputStream outputStream, OutputStream errorStream, InputStream inputStream,
			String promptResponse, boolean bSynchronous, long timeoutMillis) {
		Object result = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(command).directory(directory);
			// An entry without '=' makes substring throw, and the caught exception is returned
			// instead of starting the command.
			if (environment != null)
				for (String entry: environment)
					builder.environment().put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
			Process process = builder.start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ByteArrayOutputStream errors = new ByteArrayOutputStream();
			// Both pipes are drained on their own threads before any input is written or the wait
			// begins, so a command that fills its output or error pipe is not left blocked.
			Thread outputReader = drain(process.getInputStream(), output);
			Thread errorReader = drain(process.getErrorStream(), errors);
			// Closing the command's input marks its end, so a command reading to end of input can
			// finish.
			try (OutputStream in = process.getOutputStream()) {
				if (inputStream != null)
					inputStream.transferTo(in);
				if (promptResponse != null) {
					// The response is encoded in the platform default charset. Only this writer is
					// flushed; the try block closes the stream under it.
					Writer writer = new OutputStreamWriter(in);
					writer.write(promptResponse + "\n");
					writer.flush();
				}
			}
			if (!bSynchronous)
				return process;
			boolean bFinished = true;
			if (timeoutMillis > 0)
				bFinished = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
			else
				process.waitFor();
			if (!bFinished) {
				process.destroyForcibly();
				throw new IOException("Command timed out after " + timeoutMillis + " ms: " + String.join(" ", command));
			}
			// Both readers end at end of stream once the process exits, so joining them makes sure
			// all output is captured before it is copied.
			outputReader.join();
			errorReader.join();
			if (outputStream != null) output.writeTo(outputStream);
			if (errorStream != null) errors.writeTo(errorStream);
			if (process.exitValue() != 0)
				throw new IOException("Command exited with " + process.exitValue() + ": " + String.join(" ", command) + ": " + errors.toString().trim());
			// Trailing whitespace is dropped, e.g. "done\n" becomes "done".
			result = output.toString().stripTrailing();
		}
		catch (Exception e) {
			GvLogger.logWarning(this, "GvLauncher.launch(): " + e.getMessage());
			result = e;
		}
		return result;
	}

	/**
	 * Daemon threads do not keep the JVM alive. A read error ends the copy quietly, leaving
	 * whatever output was already read.
	 */
	protected static Thread drain(InputStream in, OutputStream out) {
		Thread reader = new Thread(() -> {
			try {
				in.transferTo(out);
			}
			catch (IOException ioe) {}
		});
		reader.setDaemon(true);
		reader.start();
		return reader;
	}
}
