package com.solmetia.vehicle;

import android.os.Bundle;

/**
 * Callbacks a speech recognition engine uses to report interim results, final results and error
 * codes.
 */
public interface RecognitionListener {
	/**
	 * Called when the engine delivers partial recognition results
	 * @param args  Parameters describing the interim recognition state
	 */
	public void onPartialResults(Bundle args);

	/**
	 * Called when the engine has completed recognition and is delivering a result
	 * @param args Parameters detailing the result
	 */
	public void onResults(Bundle args);

	/**
	 * Called when the recognition engine has encountered an error
	 * @param error Error code
	 */
	public void onError(int error);
}
