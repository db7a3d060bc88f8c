/*
 * Manages one hardware camera for a SurfaceView preview. surfaceCreated opens the camera by id and
 * binds it to the surface. surfaceChanged starts a worker thread whose run copies the current
 * preview size back and starts the preview. surfaceDestroyed stops and releases the camera. The
 * flags is_preview and is_return are shared with the manual startPreview and stopPreview calls.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class CameraCallback implements SurfaceHolder.Callback, Runnable
{

    private Camera.Parameters	parameters;
    public Camera.Size			select_size			= null;
    public int					camera_id			= 0;
    public Camera				hw_camera			= null;
    private Thread				thread				= null;
    public boolean				is_preview			= false;
    public boolean 				is_return  			= false;

	/**
	 * コンストラクタ
	 */
    public CameraCallback(int id)
    {
        camera_id = id;
    }

	/**
	 * surfaceViewの生成
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// If opening fails, the exception is only printed and hw_camera may stay null, in
			// which case run returns early.
			hw_camera = Camera.open(camera_id);
			hw_camera.setPreviewDisplay(holder);
			hw_camera.setDisplayOrientation(90); //偏移
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * surfaceViewの変更
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * surfaceViewの消滅
	 */
	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder)
	{
		thread = null;
		if (is_preview)
		{
			hw_camera.stopPreview();
		}
		if (hw_camera != null)
		{
			hw_camera.release();    //すなわち閉じる
		}
		hw_camera = null;
		is_preview = false;
	}

	@Override
	public synchronized void run()
	{
		if (hw_camera == null)
		{
			return;
		}

		parameters = hw_camera.getParameters();

		select_size = parameters.getPreviewSize();

		parameters.setPreviewSize(select_size.width, select_size.height);
		hw_camera.setParameters(parameters);

		// With is_return set, the preview is left unstarted but is_preview still becomes true; a
		// later startPreview call then starts it and clears is_return.
		if(!is_preview && !is_return)
		{
			hw_camera.startPreview();
			is_return = false;
		}
		is_preview = true;

	}

	/**
	 * カメラプレヴューの開始
	 */
	public void startPreview()
	{
		// Requires the camera to be open, since hw_camera is used directly.
		if (!is_preview || is_return)
		{
			hw_camera.startPreview();
			is_preview = true;
			is_return = false;
		}
	}

	/**
	 * カメラプレヴューの停止
	 */
	public void stopPreview()
	{
		if (is_preview)
		{
			hw_camera.stopPreview();
			is_preview = false;
		}
	}
}
