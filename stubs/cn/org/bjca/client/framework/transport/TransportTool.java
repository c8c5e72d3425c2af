// Stand-in for BJCA's SVS client library class of the same name (not to be had here):
// writes a request and reads an answer, byte for byte as CertApi's own code does.
package cn.org.bjca.client.framework.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.org.bjca.client.framework.io.DefaultInputStream;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;

public class TransportTool {

	public static void writeSVSMessage(OutputStream out, SVSClientSendMessage message) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(message.getTotalLength() + 4);
		buf.write(ArrayByteUtil.intToByte(message.getTotalLength()));
		buf.write(ArrayByteUtil.intToByte(message.getVersion()));
		buf.write(ArrayByteUtil.intToByte(message.getBusinessId()));
		buf.write(ArrayByteUtil.intToByte(message.getStateId()));
		buf.write(ArrayByteUtil.intToByte(message.getParamNum()));
		for (byte[] part : message.getParamList()) {
			buf.write(part);
		}
		buf.writeTo(out);
		out.flush();
	}

	public static SVSClientRecevieMessage readerSVSMessage(DefaultInputStream in) throws IOException {
		SVSClientRecevieMessage message = new SVSClientRecevieMessage();
		byte[] field = new byte[4];
		for (int i = 0; i < 4; i++) { // 总包长度、版本号、业务id、状态id
			in.readData(field, 4);
		}
		message.setStateId(ArrayByteUtil.byteToInt(field));
		if (message.getStateId() != 0) {
			return message;
		}
		in.readData(field, 4);
		message.setParamNum(ArrayByteUtil.byteToInt(field));
		in.readData(field, 4);
		message.setParamLen(ArrayByteUtil.byteToInt(field));
		byte[] body = new byte[message.getParamLen()];
		in.readData(body, body.length);
		message.setParamBody(body);
		return message;
	}
}
