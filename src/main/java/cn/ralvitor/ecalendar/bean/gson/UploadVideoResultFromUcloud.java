/*
 * Status text and error body of an upload reply, with toString producing one log line.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class UploadVideoResultFromUcloud {

	public String httpCode = "";
	public ErrorBody body = new ErrorBody();

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("httpCode :");
		builder.append(httpCode);
		builder.append(", ErrorBody: ");
		// A null body leaves this empty, so httpCode "404" with no body prints "httpCode :404,
		// ErrorBody: ".
		String errBodyStr = "";
		if (body != null) {
			errBodyStr = "RetCode " + body.RetCode + "ErrMsg " + body.ErrMsg;
		}
		builder.append(errBodyStr);
		return builder.toString();
	}

	public static class ErrorBody {

		public String RetCode;
		public String ErrMsg;
	}
}
