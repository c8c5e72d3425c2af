/*
 * Wraps a signing-server client engine behind calls for signing, signature verification, detached
 * signing and verification, certificate field lookup, and envelope encryption and decryption.
 * initSignServere must run first. It configures the client for a single server, stores the engine
 * for the given name in the shared static sed and appName, and opens a plain TCP socket that
 * callers pass to the signing, verification and envelope methods. Those methods only test that
 * socket for null, then get their engine through engineFor, which swaps the shared engine when a
 * different name is requested. detachedVerify, detachedVerifyBytes, getCertInfo and
 * decryptEnvelopeBytes read sed directly, so they act for whichever name was selected last, and
 * client exceptions are turned into CertAPIException carrying a code from errorCode.
 */
package com.quameto.ctid.security.bjca.api;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.Base64Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;

public class  CertApibak {
    /**
     * Engine used by every operation, shared across all instances; initSignServere and engineFor
     * write it while holding the class lock.
     */
    static SecurityEngineDeal sed = null;
    /**
     * Name the current sed was obtained for; engineFor compares requested names against it to
     * decide whether a new engine lookup is needed.
     */
    static String appName = "";

    /**
     * 函数功能：初始化加密机连接
     * @param ip
     * 			SVS服务端IP地址
     * @param port
     * 			SVS服务端端口号
     * @param password
     *             使用的证书别名
     * @return Socket
     */
    public static synchronized Socket initSignServere( String ip, int port, String password) {
        Socket socket = null;
        try {
            // Client settings for exactly one server, numbered 1, with pool bounds of 10 to 1600
            // and a timeout value of 10000. They are set on the class before the engine is
            // requested below.
            Properties configPro = new Properties();
            configPro.setProperty("serverNum", "1");
            configPro.setProperty("address1", ip);
            configPro.setProperty("port1", Integer.toString(port));
            configPro.setProperty("minConnNum", "10");
            configPro.setProperty("maxConnNum", "1600");
            configPro.setProperty("timeout", "10000");
            configPro.setProperty("connectionMode", "0");//0:短连接2：长连接

            SecurityEngineDeal.setProperties(configPro);
            // The password argument serves as the engine name: it is passed to getInstance and
            // recorded as appName, so a later engineFor call with the same name reuses this
            // engine.
            sed = SecurityEngineDeal.getInstance(password);
            appName = password;

            // A separate plain socket to the same host and port, with a 3000 ms connect timeout.
            // This class sends no client traffic over it; the signing and verification methods
            // only check it for null.
            socket = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(ip, port);
            socket.connect(remoteAddr, 3000);
            return socket;
        } catch (IOException e) {
            // Every caught failure ends in null. sed and appName keep whatever was set before the
            // failing step, so a failed socket connect still leaves the new engine selected.
            return null;

        } catch (ApplicationNotFoundException e) {
            return null;

        } catch (SVSConnectException e) {
            return null;

        } catch (InitException e) {
            return null;
        }
    }

    /**
     * 函数功能：初始化加密机连接
     * @param ip
     * 			SVS服务端IP地址
     * @param port
     * 			SVS服务端端口号
     * @param password
     *             使用的证书别名
     * @param min
     *             客户端连接池最小连接数
     * @param max
     *             客户端连接池最大连接数
     * @return Socket
     */
    public static synchronized Socket initSignServere( String ip, int port, String password, int min, int max) {
        Socket socket = null;
        try {
            Properties configPro = new Properties();
            configPro.setProperty("serverNum", "1");
            configPro.setProperty("address1", ip);
            configPro.setProperty("port1", Integer.toString(port));
            // Pool bounds come from the caller here, while the other overload fixes them at 10 and
            // 1600. Both are written as decimal text; for example, min 5 becomes "5".
            configPro.setProperty("minConnNum", Integer.toString(min));
            configPro.setProperty("maxConnNum", Integer.toString(max));
            configPro.setProperty("timeout", "10000");
            configPro.setProperty("connectionMode", "0");//0:短连接2：长连接

            SecurityEngineDeal.setProperties(configPro);
            sed = SecurityEngineDeal.getInstance(password);
            appName = password;

            socket = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(ip, port);
            socket.connect(remoteAddr, 3000);
            return socket;
        } catch (IOException e) {
            // As in the other overload, null covers both engine-setup and connect failures, so
            // callers cannot tell them apart.
            return null;

        } catch (ApplicationNotFoundException e) {
            return null;

        } catch (SVSConnectException e) {
            return null;

        } catch (InitException e) {
            return null;
        }
    }

    /**
     * 函数功能：取用户名称对应的签名引擎，找到引擎后才记录名称
     */
    private static synchronized SecurityEngineDeal engineFor(String name)
            throws ApplicationNotFoundException, SVSConnectException, InitException {
        // Names are compared with equals, so a null name throws NullPointerException here.
        // Example: with appName "A", a call for "B" fetches a new engine and records "B"; a second
        // call for "B" returns the same engine without a lookup. Being synchronized, the check and
        // swap cannot interleave with another engineFor or initSignServere call.
        if (!name.equals(appName)) {
            sed = SecurityEngineDeal.getInstance(name);
            appName = name;
        }
        // The caller keeps this reference in a local, so a later swap by another thread does not
        // change the engine an in-progress call is using.
        return sed;
    }

    /**
     * 函数功能：检查当前连接是否正常
     * @param sock
     * 			sso连接返回的Socket对象
     * @return boolean
     */
    public boolean checkSocket(Socket sock){

        // A null sock throws NullPointerException. Socket.isConnected turns true once connect
        // succeeds and stays true after close, so this reports a past connection rather than
        // current reachability.
        return sock.isConnected();

    }

    /**
     * 函数功能：用sso证书对发送的消息原文摘要签名
     * @param sock
     * 			sso连接返回的Socket对象
     * @param data
     * 			待签名原文
     * @param dn
     * 			用户名称
     * @return Base64编码的签名值
     */
    public String rawSign(Socket sock,byte[] data,String dn) throws CertAPIException {
        String result=null;
        // Only nullness is checked, so a closed socket still passes this gate; the other
        // operations use the same gate.
        if(sock==null){
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {
            // Selects, and if needed switches, the shared engine for dn before signing. A call for
            // a new dn therefore also changes which name the direct uses of sed act for
            // afterwards.
            SecurityEngineDeal engine = engineFor(dn);
            result = engine.signData(data);//网关签名

        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        return result;

    }

    /**
     * 函数功能：验证签名，先获取服务器证书，对消息原文的签名值验证
     * @param sock
     * 			sso连接返回的Socket对象
     * @param data
     * 			待验证原文
     * @param sign
     * 			签名值
     * @param dn
     * 			用户名称
     * @return 0  验证成功
     * 		   1  验证失败
     *
     */
    public int rawVerify(Socket sock,byte[] data,String sign,String dn) throws CertAPIException {

        boolean verifyRes=false;
        if(sock==null){
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {
            SecurityEngineDeal engine = engineFor(dn);
            // The signature is checked against the server certificate of the engine chosen for dn;
            // the caller supplies no certificate.
            String cert = engine.getServerCertificate();
            // sign is text here; the engine decodes it into the byte form that verifySignedData
            // takes.
            byte[] signedValueByte = engine.base64Decode(sign);
            verifyRes = engine.verifySignedData(cert, data, signedValueByte);

        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ParameterInvalidException e){
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (UnkownException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Sign_No_Past);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        if (verifyRes){
            return 0;
        }else{
            return 1;
        }

    }

    /**
     * 函数功能：用sso证书对发送的消息原文摘要签名
     *
     * @param sock        sso连接返回的Socket对象
     * @param msg         待签名原文
     * @param subjectName 用户名称
     * @return 签名值
     */
    public byte[] rawSignBytes(Socket sock, byte[] msg, String subjectName) throws CertAPIException {
        byte[] result = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        try {
            SecurityEngineDeal engine = engineFor(subjectName);
            // signDataReByte yields the signature as bytes, so no decoding step is needed, unlike
            // rawSign, which returns the engine's string.
            result = engine.signDataReByte(msg);
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        return result;

    }

    /**
     * 函数功能：验证签名，先获取服务器证书，对消息原文的签名值验证
     *
     * @param sock        sso连接返回的Socket对象
     * @param msg         待验证原文
     * @param sign        签名值
     * @param subjectName 用户名称
     * @return 0  验证成功
     * 1  验证失败
     */
    public int rawVerifyBytes(Socket sock, byte[] msg, byte[] sign, String subjectName) throws CertAPIException {

        boolean verifyRes = false;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        try {
            SecurityEngineDeal engine = engineFor(subjectName);
            String cert = engine.getServerCertificate();
            // The raw signature bytes are encoded to Base64 text with Base64Util and then decoded
            // by the engine, so they reach verifySignedData through the same decoding step
            // rawVerify uses.
            Base64Util base64U = new Base64Util();
            String signedValue = base64U.BJS_EncodeBase64(sign);
            byte[] signedValueByte = engine.base64Decode(signedValue);
            verifyRes = engine.verifySignedData(cert, msg, signedValueByte);
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ParameterInvalidException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (UnkownException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Sign_No_Past);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        if (verifyRes) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * 函数功能：对原文生成分离签名值
     * @param sock
     *          sso连接返回的Socket对象
     * @param data
     * 			待签名原文
     * @param dn
     * 			用户名称
     * @return Base64编码的签名值
     */
    public String detachedSign(Socket sock,byte[] data,String dn) throws CertAPIException {
        String result=null;
        if(sock==null){
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {
            SecurityEngineDeal engine = engineFor(dn);
            // The text result is passed back unchanged; detachedVerify hands this same text form
            // to verifySignedDataByP7Detach.
            result = engine.signDataByP7Detach(data);//网关签名

        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        return result;

    }

    /**
     * 函数功能：对原文生成分离签名值
     *
     * @param sock        sso连接返回的Socket对象
     * @param msg         待签名原文
     * @param subjectName 用户名称
     * @return Base64解码后的签名值
     */
    public byte[] detachedSignBytes(Socket sock, byte[] msg, String subjectName) throws CertAPIException {
        byte[] result = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        try {
            SecurityEngineDeal engine = engineFor(subjectName);
            String signedValue = engine.signDataByP7Detach(msg);
            Base64Util base64U = new Base64Util();
            // The engine's text result is decoded with Base64Util, and detachedVerifyBytes
            // re-encodes these bytes before verifying.
            result = base64U.BJS_DecodeBase64(signedValue);
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        return result;

    }


    /**
     * 函数功能：验证分离签名值，先获取服务器证书，对消息原文的签名值验证
     * @param sock
     * 			sso连接返回的Socket对象
     * @param data
     * 			待验证原文
     * @param strSign
     * 			签名值
     * @return 证书信息；验证失败时抛出CertAPIException
     *
     */
    public GenericCertificate detachedVerify(Socket sock,byte[] data,String strSign) throws CertAPIException{

        GenericCertificate gen = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {

            Base64Util base64U = new Base64Util();
            // There is no name parameter. This never calls engineFor and verifies with the static
            // sed as last selected, so it depends on an earlier initSignServere or engineFor call
            // having set it.
            String res= sed.verifySignedDataByP7Detach(data, strSign);
            // Engine result codes are matched as strings: -1 to Cert_No_Believe, -2 to Cert_Past,
            // -3 and -4 both to Cert_Revoke, -5 to Cert_No_Open, and 0 to Sign_No_Past. Any other
            // string, for example "1", falls through and counts as a pass. These CertAPIExceptions
            // are not among the caught types below, so they leave the method as thrown.
            if (res.equals("-1")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_No_Believe);
                throw exc;
            }
            else if (res.equals("-2")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Past);
                throw exc;
            }
            else if (res.equals("-3")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Revoke);
                throw exc;
            }
            else if (res.equals("-4")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Revoke);
                throw exc;
            }
            else if (res.equals("-5")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_No_Open);
                throw exc;
            }
            else if (res.equals("0")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Sign_No_Past);
                throw exc;
            }
            // On a pass, the returned object describes the shared engine's own server certificate,
            // fetched after verification, not a certificate taken from strSign.
            String cert = sed.getServerCertificate();
            // The certificate text is Base64-decoded into bytes for the GenericCertificate parse,
            // and the same text then goes to getCertInfo once per field, costing six more engine
            // calls.
            gen = new GenericCertificate(base64U.BJS_DecodeBase64(cert));
            // Type codes follow getCertInfo's switch: 12 is the end time, 11 the start time, 30
            // the Base64 certificate, 20 the issuer, 2 the serial and 21 the subject.
            // GenericCertificate's getters recompute the subject, serial, issuer and dates when
            // its parse succeeded, overwriting these stored values.
            gen.setEnd_time(getCertInfo(cert, 12));
            gen.setStart_time(getCertInfo(cert, 11));
            gen.setX509Certificate_cert(getCertInfo(cert,
                    30));
            gen.setIssuer_subject(getCertInfo(cert, 20));

            gen.setSer_number(getCertInfo(cert, 2));
            gen.setSubject(getCertInfo(cert, 21));
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ParameterInvalidException e){
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (UnkownException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Sign_No_Past);
            throw exc;

        } catch (ParameterOutRangeException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;
        }

        return gen;


    }


    /**
     * 函数功能：验证分离签名值，先获取服务器证书，对消息原文的签名值验证
     *
     * @param sock      sso连接返回的Socket对象
     * @param msg       待验证原文
     * @param sign      签名值
     * @return 证书信息；验证失败时抛出CertAPIException
     */
    public GenericCertificate detachedVerifyBytes(Socket sock, byte[] msg, byte[] sign) throws CertAPIException {

        GenericCertificate gen = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {
            Base64Util base64U = new Base64Util();
            // The raw signature bytes are Base64-encoded so they can go through the same
            // text-based verifySignedDataByP7Detach call and result-code mapping as
            // detachedVerify.
            String signedValue = base64U.BJS_EncodeBase64(sign);
            String res = sed.verifySignedDataByP7Detach(msg, signedValue);
            if (res.equals("-1")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_No_Believe);
                throw exc;
            } else if (res.equals("-2")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Past);
                throw exc;
            } else if (res.equals("-3")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Revoke);
                throw exc;
            } else if (res.equals("-4")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_Revoke);
                throw exc;
            } else if (res.equals("-5")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Cert_No_Open);
                throw exc;
            } else if (res.equals("0")) {
                CertAPIException exc = new CertAPIException();
                exc.setErrorCode(errorCode.Sign_No_Past);
                throw exc;
            }
            // From here the flow matches detachedVerify: the shared engine's server certificate is
            // parsed and its fields are filled.
            String cert = sed.getServerCertificate();
            gen = new GenericCertificate(base64U.BJS_DecodeBase64(cert));
            gen.setEnd_time(getCertInfo(cert, 12));
            gen.setStart_time(getCertInfo(cert, 11));
            gen.setX509Certificate_cert(getCertInfo(cert,
                    30));
            gen.setIssuer_subject(getCertInfo(cert, 20));

            gen.setSer_number(getCertInfo(cert, 2));
            gen.setSubject(getCertInfo(cert, 21));
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ParameterInvalidException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (UnkownException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Sign_No_Past);
            throw exc;

        } catch (ParameterOutRangeException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;
        }

        return gen;


    }

    /**
     * Looks up fields against the shared sed. Each of the six listed types is passed unchanged to
     * sed.getCertInfo, and any other type returns the empty string without an engine call.
     * Example: type 21 yields the subject name text, while type 5 yields "". CertAPIException is
     * declared but never thrown in this body.
     */
    public static String getCertInfo(String cert, int type)
            throws CertAPIException, SVSConnectException,
            ParameterTooLongException, ParameterOutRangeException,
            ParameterInvalidException {
        String info = "";
        switch (type) {
            // 获取证书序列号
            case 2:
                info = sed.getCertInfo(cert, type);
                break;
            // 获取证书有效期起始时间
            case 11:
                info = sed.getCertInfo(cert, type);
                break;
            // 获取证书有效期截止时间
            case 12:
                info = sed.getCertInfo(cert, type);
                break;
            // 获取颁发者的主体信息
            case 20:
                info = sed.getCertInfo(cert, type);
                break;
            // 获取证书主体的用户名
            case 21:
                info = sed.getCertInfo(cert, type);
                break;
            // 获取Base64格式的证书内容
            case 30:
                info = sed.getCertInfo(cert, type);
                break;
            // Unlisted types leave info at its initial empty value and never touch sed.
            default:
                break;
        }
        return info;
    }


    /**
     * 函数功能：对数据加密，并对加密后数据封装成数字信封格式的数据
     *
     * @param sock        sso连接返回的Socket对象
     * @param subjectName 用户名称
     * @param plain       明文数据
     * @return 返回封装成数字信封格式的数据
     */
    public byte[] encryptEnvelopeBytes(Socket sock, String subjectName, byte[] plain) throws CertAPIException {
        byte[] result = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }

        try {
            SecurityEngineDeal engine = engineFor(subjectName);
            // The envelope is built from the server certificate of the engine chosen for
            // subjectName, together with the plaintext.
            String cert = engine.getServerCertificate();
            result = engine.encodeEnvelopedData(cert, plain);
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ParameterInvalidException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        } catch (ApplicationNotFoundException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Cert_Error);
            throw exc;
        } catch (InitException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        }
        return result;
    }

    /**
     * 函数功能：对封装数字信封格式的数据解密
     *
     * @param sock     sso连接返回的Socket对象
     * @param envelope 待解密的数字信封的数据
     * @return 解密后数据
     */
    public byte[] decryptEnvelopeBytes(Socket sock, byte[] envelope) throws CertAPIException {
        byte[] result = null;
        if (sock == null) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;

        }

        try {
            // The returned certificate is discarded. Like detachedVerify, this has no name
            // parameter and decodes with the static sed as last selected.
            sed.getServerCertificate();
            result = sed.decodeEnvelopedData(envelope);
        } catch (SVSConnectException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.TCP_Error);
            throw exc;
        } catch (ParameterTooLongException e) {
            CertAPIException exc = new CertAPIException();
            exc.setErrorCode(errorCode.Parameter_Error);
            throw exc;

        }
        return result;
    }
}
