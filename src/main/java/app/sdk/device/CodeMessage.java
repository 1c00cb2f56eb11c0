/*
 * Holds a status code together with its message; the TYPE constants are plain int values 0, 1 and
 * 2.
 */
package app.sdk.device;

/**
 * 状态码与消息
 */
public class CodeMessage {

	 public static final int TYPE_NONE = 0x00;
	 public static final int TYPE_ONE = 0x01;
	 public static final int TYPE_TWO = 0x02;
	 
	public int code;
	public String message;

	public CodeMessage(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

}
