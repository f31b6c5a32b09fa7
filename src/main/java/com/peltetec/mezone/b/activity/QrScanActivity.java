/*
 * Scans QR codes from the live camera preview and acts on the first new code it reads. initView
 * registers the activity as the preview surface's callback. onResume opens the camera, after
 * asking for the runtime permission on API 23 and above. Preview starts only when both the camera
 * and the surface exist, so whichever arrives second starts it through startPreview. Each frame
 * goes through decodeFrame to onCodeScanned, which sets the shared handling flag so later frames
 * are dropped. onPause releases the camera, and the next onResume opens it again.
 */
package com.peltetec.mezone.b.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码。
 * 识别到的优惠码与 UseCodeActivity 手动输入的一样去验证，验证通过进入 CodeDetailActivity；
 * 以 is_from_phicomm_coupon 打开时，把识别结果作为 phicomm_coupon_qr_code 返回。
 * 预览帧由相机的预览回调交给 decodeFrame，没有相机时也可以由别处直接交给它。
 */
@EActivity(R.layout.act_qrscan)
public class QrScanActivity extends MeZone3BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String[] TITLE = new String[] { "扫一扫" };

	static final int REQUEST_CAMERA_PERMISSION = 1301;

	@AbIocView
	SurfaceView sv_preview;
	@AbIocView(click = "click")
	LinearLayout ll_usecoupon;

	boolean isFromPhicommCoupon;
	Camera camera;
	boolean hasSurface = false;
	/** 正在处理一个识别结果（等待服务器或已离开），此时不再识别新的帧 */
	boolean handling = false;
	/** 服务器拒绝过的码，镜头前仍是它时不再重复提交 */
	String failedCode;
	/**
	 * One reader is shared by all frames and reset after every attempt in decodeFrame, so no state
	 * from one frame carries into the next.
	 */
	QRCodeReader reader = new QRCodeReader();

	@Override
	protected void initView() {
		super.initView();
		// In this mode the scanned text is returned to the caller, so the link to manual entry is
		// hidden.
		isFromPhicommCoupon = getIntent().getBooleanExtra("is_from_phicomm_coupon", false);
		if (isFromPhicommCoupon) {
			ll_usecoupon.setVisibility(View.GONE);
		}
		sv_preview.getHolder().addCallback(this);
	}

	public void click(View v) {
		if (v == ll_usecoupon) {
			// UseCodeActivity 的返回键会再回到扫一扫
			startActivity(new Intent(activity, UseCodeActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below API 23 the permission is granted at install, so the camera opens at once.
		// Otherwise it is requested, and openCamera runs only from onRequestPermissionsResult
		// after a grant.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because only one permission is asked for. A cancelled
		// request gives an empty array, so no camera is opened.
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and set back to null, which lets openCamera open
		// it again on the next resume.
		closeCamera();
		super.onPause();
	}

	void openCamera() {
		// This guard keeps a second call, such as the one after a permission grant, from opening
		// the camera twice.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable. The
			// field then stays null and startPreview returns without showing anything.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		startPreview();
	}

	void startPreview() {
		// openCamera and surfaceCreated both call this method, and only the later of the two gets
		// past this check and starts the preview.
		if (camera == null || !hasSurface) {
			return;
		}
		try {
			// If attaching the display fails, the error is only printed and the preview is started
			// anyway.
			camera.setPreviewDisplay(sv_preview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This rotates only the on-screen image. Frames passed to onPreviewFrame keep the sensor's
		// orientation, so decodeFrame gets the unrotated width and height.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here. The next surfaceCreated starts the preview again through
		// startPreview.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read on every frame to get the dimensions of the luminance plane
		// passed to decodeFrame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * 识别一帧 YUV（NV21 等，前 width*height 字节为亮度）图像中的二维码，识别到新的码就接着处理它。
	 * 
	 * @return 这一帧是否识别出了要处理的码
	 */
	public boolean decodeFrame(byte[] yuv, int width, int height) {
		if (handling || yuv == null) {
			return false;
		}
		String code = null;
		try {
			// The crop covers the whole frame, from 0,0 at full width and height, with no
			// mirroring. For example, a 640x480 frame uses its first 307200 bytes as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width,
					height, false);
			// QRCodeReader signals that no code was found, or that a code could not be read, by
			// throwing a ReaderException. That frame then counts as not decoded.
			code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return false;
		} finally {
			// Being in finally, the reset also runs after a successful decode and after the early
			// return.
			reader.reset();
		}
		// A code the server already rejected is skipped while it stays in view. A different code
		// is still submitted, because failedCode changes only when a request fails.
		if (code == null || code.length() == 0 || code.equals(failedCode)) {
			return false;
		}
		onCodeScanned(code);
		return true;
	}

	void onCodeScanned(final String scannedCode) {
		// The flag is set before branching, so frames that arrive while finishing or while waiting
		// for the server are ignored.
		handling = true;
		if (isFromPhicommCoupon) {
			Intent data = new Intent();
			data.putExtra("phicomm_coupon_qr_code", scannedCode);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		RequestParams map = new RequestParams();
		map.put("password", scannedCode);
		api.post("/coupon/coupon/handle/", map, new MezoneResponseHandler<PreferenceCoupon>(activity) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress("查询中...");
			}

			@Override
			public void onSuccess(PreferenceCoupon result) {
				Intent intent = new Intent(activity, CodeDetailActivity.class);
				intent.putExtra("coupon", result);
				// CodeDetailActivity 用完或返回时会重新打开扫一扫
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				// After a rejection the code is remembered and scanning resumes. On success
				// handling stays true because the activity finishes.
				failedCode = scannedCode;
				handling = false;
			}
		});
	}
}
