package gz.demo.trade.websocket;

public class ClientSocket {

	public void close() {
	}
}
