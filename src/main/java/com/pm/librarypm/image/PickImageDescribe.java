package com.pm.librarypm.image;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 描述一次选图/裁剪: the file the picked image is written to, the crop's aspect ratio, the output
 * size in px and the image format. Sizes and aspects of 0 mean "not set".
 */
public class PickImageDescribe {

	private File file;
	private int outputX;
	private int outputY;
	/**
	 * Read with aspectY as a ratio: 4 and 3 give a crop four units wide for three high.
	 */
	private int aspectX;
	private int aspectY;
	/**
	 * JPEG unless set; null passed to the setter is kept as null.
	 */
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getOutputX() {
		return outputX;
	}

	public void setOutputX(int outputX) {
		this.outputX = outputX;
	}

	public int getOutputY() {
		return outputY;
	}

	public void setOutputY(int outputY) {
		this.outputY = outputY;
	}

	public int getAspectX() {
		return aspectX;
	}

	public void setAspectX(int aspectX) {
		this.aspectX = aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public void setAspectY(int aspectY) {
		this.aspectY = aspectY;
	}

	public Bitmap.CompressFormat getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(Bitmap.CompressFormat outputFormat) {
		this.outputFormat = outputFormat;
	}
}
