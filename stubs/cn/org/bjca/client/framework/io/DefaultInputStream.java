// Stand-in for BJCA's SVS client library class of the same name (not to be had here).
package cn.org.bjca.client.framework.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultInputStream {

	private final DataInputStream in;

	public DefaultInputStream(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/** 读满 len 个字节，连接提前关闭时抛出 EOFException */
	public void readData(byte[] buf, int len) throws IOException {
		in.readFully(buf, 0, len);
	}
}
