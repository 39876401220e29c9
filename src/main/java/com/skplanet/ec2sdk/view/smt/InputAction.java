/*
 * Views report their action and their input value as JSON objects.
 */
package com.skplanet.ec2sdk.view.smt;

import androidx.annotation.Keep;

import com.skplanet.ec2sdk.io.json.JsonObject;

public interface InputAction {
	@Keep
	JsonObject getAction();
	@Keep
	JsonObject getInput();
}
