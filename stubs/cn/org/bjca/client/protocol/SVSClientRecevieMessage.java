// Stand-in for BJCA's SVS client library class of the same name (not to be had here): an answer.
package cn.org.bjca.client.protocol;

public class SVSClientRecevieMessage {

	private int stateId;
	private int paramNum;
	private int paramLen;
	private byte[] paramBody;

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public int getParamNum() {
		return paramNum;
	}

	public void setParamNum(int paramNum) {
		this.paramNum = paramNum;
	}

	public int getParamLen() {
		return paramLen;
	}

	public void setParamLen(int paramLen) {
		this.paramLen = paramLen;
	}

	public byte[] getParamBody() {
		return paramBody;
	}

	public void setParamBody(byte[] paramBody) {
		this.paramBody = paramBody;
	}
}
