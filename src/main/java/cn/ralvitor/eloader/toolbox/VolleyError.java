package cn.ralvitor.eloader.toolbox;

/**
 * The failure of an image request.
 */
public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
