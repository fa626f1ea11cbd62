/*
 * Gson model that maps the JSON key CreateDelegationResult to value, which keeps its empty default
 * when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DelegationResult {
	@SerializedName("CreateDelegationResult")
	@Expose
	private String value = "";

	public String getValue() {
		return value;
	}
}
