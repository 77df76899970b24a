/*
 * Flips a view in 3D each frame using a Camera created in initialize, so initialize must run
 * before the first frame.
 */
package com.ng.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画: 角度从fromDegrees转到toDegrees, 同时Z向深度从fromDepthZ变到toDepthZ,
 * 以(centerX, centerY)为中心.
 */
public class WelcomeAnimation extends Animation {
	private final float centerX, centerY, fromDegrees, toDegrees, fromDepthZ, toDepthZ;
	private Camera camera;

	public WelcomeAnimation(float centerX, float centerY, float fromDegrees, float toDegrees, float fromDepthZ,
			float toDepthZ) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.fromDepthZ = fromDepthZ;
		this.toDepthZ = toDepthZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation: going from 0 to 90 degrees, interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		float depth = fromDepthZ + (toDepthZ - fromDepthZ) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's translate and rotate from adding up on the shared
		// Camera.
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting by minus the center before and plus the center after makes the turn pivot on
		// (centerX, centerY) rather than the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
