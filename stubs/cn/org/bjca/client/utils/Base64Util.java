// Stand-in for BJCA's SVS client library class of the same name (not to be had here).
package cn.org.bjca.client.utils;

import java.util.Base64;

public class Base64Util {

	public String BJS_EncodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** 非法的 Base64 文本抛出 IllegalArgumentException */
	public byte[] BJS_DecodeBase64(String text) {
		return Base64.getDecoder().decode(text);
	}
}
