package com.peltetec.mezone.b.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.pm.librarypm.image.PickImageDescribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lets the user take a photo or pick one from the album (pickImage()). The image is
 * cropped to the PickImageDescribe's aspect and size when isCrop (a centred crop), written to the
 * describe's file, and handed to onPickedPhoto with a bitmap scaled to the display size.
 */
public abstract class BasePickPhotoActivity extends MeZone3BaseActivity {

	protected static final Bitmap.CompressFormat DEFAULT_IMG_FORMAT = Bitmap.CompressFormat.JPEG;
	/**
	 * The default aspect 3:2 equals 600:400, so the default crop is scaled without distortion.
	 */
	protected static final int DEFAULT_IMG_ASPECT_X = 3;
	protected static final int DEFAULT_IMG_ASPECT_Y = 2;
	protected static final int DEFAULT_IMG_OUTPUT_X = 600;
	protected static final int DEFAULT_IMG_OUTPUT_Y = 400;

	/** Longest side of an image written without an output size. */
	private static final int MAX_IMG_SIDE = 1280;

	/** Request codes of the camera and the album (the screens use 1001-1004 for their own). */
	private static final int REQUEST_PICK_CAMERA = 3021;
	private static final int REQUEST_PICK_ALBUM = 3022;

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String STATE_FILE = "pick_photo_file";
	private static final String STATE_CAMERA_URI = "pick_photo_camera_uri";

	/** The screen's picked photo files; it keeps them itself. */
	protected List<File> photoFiles = new ArrayList<File>();

	/** The file the photo being picked is written to. */
	protected File photoCurrentFile;

	/** Whether the picked photo is cropped to the describe's aspect ratio and size. */
	protected boolean isCrop = true;

	/**
	 * Created once and reset on every getPickImageDescribe call.
	 */
	protected PickImageDescribe defaultImageDescribe;

	/** Where the camera writes its photo (a MediaStore entry), or null for its small thumbnail. */
	private Uri cameraUri;

	private Dialog chooser;

	public abstract int getDisplayWidth();

	public abstract int getDisplayHeight();

	/** The picked photo's file and a bitmap of it scaled to the display size. */
	public abstract void onPickedPhoto(File file, Bitmap bm);

	/** How the picked photo is written: by default a 3:2 crop of 600x400 into photoCurrentFile. */
	protected PickImageDescribe getPickImageDescribe() {
		// The defaults overwrite anything set on the describe since the last call, and the file
		// always follows photoCurrentFile.
		if (defaultImageDescribe == null) {
			defaultImageDescribe = new PickImageDescribe();
		}
		defaultImageDescribe.setFile(photoCurrentFile);
		defaultImageDescribe.setAspectX(DEFAULT_IMG_ASPECT_X);
		defaultImageDescribe.setAspectY(DEFAULT_IMG_ASPECT_Y);
		defaultImageDescribe.setOutputX(DEFAULT_IMG_OUTPUT_X);
		defaultImageDescribe.setOutputY(DEFAULT_IMG_OUTPUT_Y);
		defaultImageDescribe.setOutputFormat(DEFAULT_IMG_FORMAT);
		return defaultImageDescribe;
	}

	/** Asks: camera, album or cancel. */
	public void pickImage() {
		// The dialog is built once and reused. Each button dismisses it before starting its
		// action.
		if (chooser == null) {
			View view = mInflater.inflate(R.layout._f_pick_image_from_camera_or_album, null);
			view.findViewById(R.id.photoFromCamera_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooser.dismiss();
					pickFromCamera();
				}
			});
			view.findViewById(R.id.photoFromAlbum_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooser.dismiss();
					pickFromAlbum();
				}
			});
			view.findViewById(R.id.photoCancle_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooser.dismiss();
				}
			});
			chooser = new Dialog(this);
			chooser.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooser.setContentView(view);
			Window window = chooser.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		chooser.show();
	}

	private void pickFromCamera() {
		// A new file per pick, so an earlier photo's file is not overwritten.
		photoCurrentFile = newPhotoFile();
		cameraUri = null;
		try {
			// An empty MediaStore entry receives the full-size photo. If it cannot be made,
			// cameraUri stays null and only the returned thumbnail can be used.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} catch (RuntimeException e) {
			// no writable media store: the camera's thumbnail is used
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			// Lets the camera app write the photo into the entry.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try {
			startActivityForResult(intent, REQUEST_PICK_CAMERA, null, false);
		} catch (ActivityNotFoundException e) {
			// No camera app: the empty entry is removed again.
			deleteCameraUri();
			ContentUtils.showMsg(this, "没有可用的相机");
		}
	}

	private void pickFromAlbum() {
		photoCurrentFile = newPhotoFile();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_PICK_ALBUM, null, false);
		} catch (ActivityNotFoundException e) {
			ContentUtils.showMsg(this, "没有可用的相册");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The "data" extra holds the small thumbnail. data may be null when an output uri
				// was given.
				Bitmap thumbnail = data == null ? null : data.getParcelableExtra("data");
				pickedPhoto(cameraUri, thumbnail);
			}
			// The entry is removed after every camera result, OK or not. The photo then lives only
			// in the written file.
			deleteCameraUri();
		} else if (requestCode == REQUEST_PICK_ALBUM) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				pickedPhoto(data.getData(), null);
			}
		}
	}

	/** Reads the photo at uri (else takes thumbnail), crops and writes it, and reports it. */
	private void pickedPhoto(Uri uri, Bitmap thumbnail) {
		PickImageDescribe describe = getPickImageDescribe();
		int outX = describe.getOutputX();
		int outY = describe.getOutputY();
		Bitmap image = null;
		if (uri != null) {
			// An output side of 0 or less means no fixed size, and MAX_IMG_SIDE then bounds the
			// decode.
			image = readImage(uri, outX > 0 ? outX : MAX_IMG_SIDE, outY > 0 ? outY : MAX_IMG_SIDE);
		}
		// Falls back to the thumbnail when the uri cannot be read or decoded.
		if (image == null) {
			image = thumbnail;
		}
		if (image == null) {
			ContentUtils.showMsg(this, "读取图片失败");
			return;
		}
		if (isCrop) {
			// The describe's aspect is used when both of its sides are positive, else the output
			// size serves as the aspect. If that is 0 too, cropCentre keeps the whole image.
			int ax = describe.getAspectX() > 0 && describe.getAspectY() > 0 ? describe.getAspectX() : outX;
			int ay = describe.getAspectX() > 0 && describe.getAspectY() > 0 ? describe.getAspectY() : outY;
			image = cropCentre(image, ax, ay);
			if (outX > 0 && outY > 0) {
				// Stretches only when ax:ay differs from outX:outY. With the defaults, a 3:2 crop
				// becomes exactly 600x400.
				image = Bitmap.createScaledBitmap(image, outX, outY, true);
			} else {
				image = fit(image, MAX_IMG_SIDE, MAX_IMG_SIDE);
			}
		} else {
			image = fit(image, outX > 0 ? outX : MAX_IMG_SIDE, outY > 0 ? outY : MAX_IMG_SIDE);
		}

		// The describe's file wins; photoCurrentFile is used only when it has none.
		File file = describe.getFile() != null ? describe.getFile() : photoCurrentFile;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				image.compress(describe.getOutputFormat(), 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ContentUtils.showMsg(this, "保存图片失败");
			return;
		}
		// Only the reported bitmap is scaled to the display; the file keeps the output size.
		onPickedPhoto(file, fit(image, getDisplayWidth(), getDisplayHeight()));
	}

	/** The image at uri, turned upright, sub-sampled while it stays at least reqW x reqH. */
	private Bitmap readImage(Uri uri, int reqW, int reqH) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the size, without allocating pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			// Content that is not a readable image reports no size.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Halves while both sides stay at least the requested size. Example: 4000x3000 with
			// 600x400 stops at sample 4, giving 1000x750, since 8 would give 500 < 600.
			while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap;
			in = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return null;
			}
			// The sub-sample was chosen on the stored, unrotated sides.
			int degrees = rotation(uri);
			if (degrees != 0) {
				Matrix m = new Matrix();
				m.postRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
			return bitmap;
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** The clockwise rotation recorded in the photo's EXIF data. */
	private int rotation(Uri uri) {
		// ExifInterface reads from an InputStream only from API 24, so earlier versions leave the
		// image as stored.
		if (Build.VERSION.SDK_INT < 24) {
			return 0;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				// Flipped and transposed orientations are treated as no rotation.
				default:
					return 0;
				}
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	/** The centre part of image with the aspect ratio ax:ay (the whole image when either is 0). */
	private static Bitmap cropCentre(Bitmap image, int ax, int ay) {
		if (ax <= 0 || ay <= 0) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int cropW = w;
		// Example at 3:2: 4000x3000 gives 4000x2666 at y 167. 1600x900 gives cropH 1066 > 900, so
		// 1350x900 at x 125. Integer division truncates.
		int cropH = w * ay / ax;
		if (cropH > h) {
			cropH = h;
			cropW = h * ax / ay;
		}
		// Already in the ratio, so no copy is made.
		if (cropW == w && cropH == h) {
			return image;
		}
		// At least 1 pixel per side, for tiny images with extreme aspects.
		return Bitmap.createBitmap(image, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
	}

	/** image scaled down to fit in maxW x maxH (unchanged when either is 0 or it fits). */
	private static Bitmap fit(Bitmap image, int maxW, int maxH) {
		if (maxW <= 0 || maxH <= 0) {
			return image;
		}
		// Only shrinks. Example: 1000x750 into 600x600 uses min(0.6, 0.8) = 0.6, giving 600x450.
		float scale = Math.min((float) maxW / image.getWidth(), (float) maxH / image.getHeight());
		if (scale >= 1) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
	}

	private File newPhotoFile() {
		// The app's external folder is null when shared storage is unavailable, so internal
		// storage is used instead.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "pictures");
		}
		dir.mkdirs();
		// Names are unique per millisecond only.
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	private void deleteCameraUri() {
		if (cameraUri != null) {
			try {
				getContentResolver().delete(cameraUri, null, null);
			} catch (RuntimeException e) {
				// already gone
			}
			// Cleared so a later call or a restored state does not delete the entry again.
			cameraUri = null;
		}
	}

	/** The camera may outlive this activity: keep where the photo goes. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's result can reach a re-created activity, whose fields would otherwise be
		// empty.
		if (photoCurrentFile != null) {
			outState.putString(STATE_FILE, photoCurrentFile.getPath());
		}
		if (cameraUri != null) {
			outState.putParcelable(STATE_CAMERA_URI, cameraUri);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString(STATE_FILE);
		if (path != null) {
			photoCurrentFile = new File(path);
		}
		Uri uri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
		// Fields are only set from saved values; a missing key leaves them as they are.
		if (uri != null) {
			cameraUri = uri;
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing at destroy would leak its window.
		if (chooser != null && chooser.isShowing()) {
			chooser.dismiss();
		}
		super.onDestroy();
	}
}
