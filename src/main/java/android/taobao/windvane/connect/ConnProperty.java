package android.taobao.windvane.connect;

/**
 * Options of one HTTP request.
 */
public class ConnProperty {

	private boolean returnHead = true;

	/**
	 * Whether the answer's headers are kept in the result.
	 */
	public void setReturnHead(boolean returnHead) {
		this.returnHead = returnHead;
	}

	public boolean isReturnHead() {
		return returnHead;
	}
}
