/*
 * Sends one line built from a request bean's body over a new TCP socket and returns the single
 * line the server replies with. SendMessage must run first, because it stores the bean whose host
 * and port Send reads. Send then connects, writes, reads, and closes the socket each time. The
 * reply and the error text are fields of one shared instance, so each call overwrites what the
 * last call left there.
 */
package com.rh.android.network_common.socket;

import com.google.gson.Gson;
import com.rh.android.network_common.bean.SocketRequestBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClient {
    private static SocketClient sClient;

    private SocketClient() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static SocketClient GetInstances() {
        if (sClient == null) {
            sClient = new SocketClient();
        }
        return sClient;
    }

    private Socket m_Client;
    private String recMsg = "";
    private String errorMessage;
    private Gson gson=new Gson();

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private Boolean Send(String message) {
        try {
            m_Client = new Socket(socketBean.getHost(), socketBean.getPort());
        } catch (Exception e) {
            setErrorMessage("Error:" + e.getMessage());
            return false;
        }

        try {
            PrintWriter out = new PrintWriter(new PrintWriter(
                    m_Client.getOutputStream()), true);
            out.println(message);
            out.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    m_Client.getInputStream()));
            // readLine returns null if the server closes the connection without sending a line, so
            // the reply can be null.
            recMsg = br.readLine();
        } catch (Exception ex) {
            setErrorMessage("Exception:" + ex.getMessage());
            return false;

        } finally {
            // Shutdown and close errors are swallowed, so a successful read is still reported as
            // true.
            try {
                m_Client.shutdownInput();
                m_Client.shutdownOutput();
                m_Client.close();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    SocketRequestBean socketBean;

    /**
     * The error message and the reply are cleared on every call, so a failed send returns an
     * empty reply and getErrorMessage tells why.
     */
    public <T> String SendMessage(SocketRequestBean<T> socketBean) {
        errorMessage = "";
        recMsg = "";
        this.socketBean = socketBean;
        try {
            String buff=gson.toJson(socketBean.getBodyMap());

            // Gson writes a null map as the text null, so a null body map is sent as an empty
            // string instead.
            if(buff==null||socketBean.getBodyMap()==null){
                buff="";
            }
            if(buff.length()>3&& buff.startsWith("\"")&& buff.endsWith("\"")){
                buff=buff.substring(1,buff.length()-2);
            }

           // A failed send leaves the reply empty and sets the error message.
           if(!Send(buff+"\n")){
               return this.recMsg;
           }

        } catch (Exception ex) {
            // The error message starts with any partial reply, then a "|" separator, then a fixed
            // label and the exception's message.
            setErrorMessage(recMsg + "|" + "处理接受数据异常:" + ex.getMessage());
            return recMsg;
        }
        return recMsg;
    }
}
