// Stand-in for BJCA's SVS client library class of the same name (not to be had here):
// a request, its parameters each as a length field followed by its bytes.
package cn.org.bjca.client.protocol;

import java.util.List;

public class SVSClientSendMessage {

	private final int totalLength;
	private final int version;
	private final int businessId;
	private final int stateId;
	private final int paramNum;
	private final List<byte[]> paramList;

	public SVSClientSendMessage(int totalLength, int version, int businessId, int stateId, int paramNum,
			List<byte[]> paramList) {
		this.totalLength = totalLength;
		this.version = version;
		this.businessId = businessId;
		this.stateId = stateId;
		this.paramNum = paramNum;
		this.paramList = paramList;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public int getVersion() {
		return version;
	}

	public int getBusinessId() {
		return businessId;
	}

	public int getStateId() {
		return stateId;
	}

	public int getParamNum() {
		return paramNum;
	}

	public List<byte[]> getParamList() {
		return paramList;
	}
}
