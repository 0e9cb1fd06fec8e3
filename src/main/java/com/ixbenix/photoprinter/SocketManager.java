/*
 * Keeps one shared static socket to the printer at m_printer_ip on MainActivity.PRINT_PORT.
 * getSocket creates and connects it on first use and reuses it until closeSocket discards it.
 * sendMsg writes raw bytes through that socket. CheckingConnect tests any address with a separate
 * socket, which it closes in a finally block.
 */
package com.ixbenix.photoprinter;

import com.ixbenix.photoprinter.Common.LogTemp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketManager {
    private static Socket m_socket;

    /**
     * The target address, read only when getSocket connects; changing it does not affect a socket
     * that is already connected.
     */
    public static String m_printer_ip = MainActivity.PRINT_IP_NEW ;
    public static String m_printer_name = "" ;

    public static Socket getSocket() throws IOException {
        if (m_socket == null || m_socket.isClosed()) { // 소켓이 없거나 닫혔을 경우
            m_socket = new Socket(); // 새로 소켓을 연다.
            m_socket.setKeepAlive(true);

        }


        // A closed socket was replaced above, so this connects either a fresh socket or one
        // created but never connected. The connect timeout is 10 s and the read timeout is 48 s.
        if (m_socket != null && !m_socket.isConnected()) { // 소켓이 연결되어 있지 않을 경우
            LogTemp.error("소켓 연결 시작!") ;
            m_socket.setSoTimeout(48000);
            m_socket.connect(new InetSocketAddress(m_printer_ip, MainActivity.PRINT_PORT), 10000); // 소켓을 연결한다.
            LogTemp.error("소켓 연결 성공 @@@@" );
        }

        return m_socket;
    }

    public static void closeSocket() throws IOException {
        if (m_socket != null) {
            m_socket.close();
        }
        m_socket = null;
        // Also clears MainActivity's busy flag, so closing the socket releases the printer for the
        // next job.
        MainActivity.s_IsBusyPrinterSocket = false;
    }


    /**
     * Synchronized on the class, so concurrent callers do not interleave their bytes; it may open
     * the connection first.
     */
    public static synchronized void sendMsg(byte[] b) throws IOException {
        getSocket().getOutputStream().write(b);
    }


    /**
     * 프린터 연결 확인(소켓을 여는것 이외에는, 프린터 input 으로 데이터를 보내지 않는다.)
     */
    public static boolean CheckingConnect(String printer_ip) {
        LogTemp.warning("CheckingConnect()-" + printer_ip) ;
        boolean success = false;	// 연결 성공 유무
        Socket socket = null ;
        try {
            socket = new Socket(); // 새로 소켓을 연다.
            socket.setKeepAlive(true);
        } catch (Exception e) {
            LogTemp.error("CheckingConnect():1-" +  e.getMessage()) ;
        }

        if (socket != null) {
            try {
                socket.setSoTimeout(10000);
                socket.connect(new InetSocketAddress(printer_ip, MainActivity.PRINT_PORT), 10000); // 소켓을 연결한다.
                // Stays false if anything throws; it is true only after a completed connect.
                success = socket.isConnected() ;

            }catch (Exception e) {
                LogTemp.error("CheckingConnect():2-" +  e.getMessage()) ;
            }finally {
                if (socket != null) {
                    try {

                        socket.close() ;

                    }catch (Exception e) {
                        LogTemp.error("CheckingConnect():3-" +  e.getMessage()) ;
                    }
                }

            }
        }

        return success;
    }
}
