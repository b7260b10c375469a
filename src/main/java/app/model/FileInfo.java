/*
 * Describes one file by name, URL, two paths, size, checksum and MIME type; each getter and setter
 * only returns or stores its field without validating it.
 */
package app.model;

public class FileInfo {
	public String fileName;
	public String fileUrl;
	/**
	 * fileSize is a primitive long, so an unset size reads 0 rather than null, unlike the string
	 * fields around it.
	 */
	public long fileSize;
	public String checksum;
	public String mimeType;
	public String filePath;
	public String savePath;

	
	/**
	 * The constructor sets nothing, so every string field starts null.
	 */
	public FileInfo() {
		
	}
	public String getMimeType() {
		return mimeType;
	}
	public String getFilePath() {
		return filePath;
	}
	public long getFileSize() {
		return fileSize;
	}
	public String getSavePath() {
		return savePath;
	}
	public String getChecksum() {
		return checksum;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
