package PaymentClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PCService {

	private static final int MAX_THREAD = 10;
	
	public static void main(String[] args) {
		PCService service = new PCService();
		if(args.length > 0)
			service.run(Integer.parseInt(args[0]));
		else
			service.run(9050); //default
	}

	public void run(int port) {
		ServerSocket serverSocket = null;
		try {
			// If the port cannot be bound, the method returns without claiming to be up.
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("QSI Payment Client Service is up on port " + port);
		while(serverSocket != null) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				// Only connections whose peer address equals the local address are served; all
				// others are closed at once.
				if(socket.getInetAddress().equals(socket.getLocalAddress())) {
					PaymentClientThread pcThread = new PaymentClientThread();
					pcThread.setSocket(socket);
					// One thread per accepted connection; MAX_THREAD is not consulted.
					pcThread.start();
				}
				else { //close the connection if not local
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
