/*
 * Writes lines, hex bytes and stack traces to ftpLogWriter and drops output while it is null.
 * close writes an end marker, flushes, closes and nulls it.
 */
package smx.ftp;

import java.io.PrintWriter;
import java.util.Date;

public class FtpLogger {
	private PrintWriter ftpLogWriter = null;
	private boolean log = false;
	
	public FtpLogger(){
	   open();
	}

	private void open() {
		if (!log) return;
	}
	
	public void logLine(String line){
		if (ftpLogWriter != null) { 
			ftpLogWriter.println(line); 
		}
	}
	
	public void logByte(byte b){
		if (ftpLogWriter != null) { 
			// %x on a byte prints unsigned, unpadded hex: -1 gives "ff ", 5 gives "5 ".
			ftpLogWriter.printf("%x ",b); 
		}		
	}
	
	public void printStackTrace(Exception e){
		if (ftpLogWriter != null) {
			e.printStackTrace(ftpLogWriter);
		}		
	}
	
	protected void close() {
		if (ftpLogWriter != null) {
			ftpLogWriter.println("---------------End-------------------" + new Date().toString());
			ftpLogWriter.flush();
			ftpLogWriter.close();
			ftpLogWriter = null;
		}				
	}
}
