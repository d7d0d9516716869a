// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is not served):
// the body fields of a multipart POST, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** name and value (a String or a File) of each body field */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** read by HttpUtils.send */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
