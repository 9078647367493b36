/*
 * Builds JSON requests to register a customer, register or remove a stored card, and charge a
 * stored card, and sends each through ServicioWeb.ejecutaConexionBP with an operation name. Every
 * request carries a checkSum from RSASign over a concatenation of its key fields, and card details
 * are also encrypted field by field with RSAEncrypt. Each RSASign or RSAEncrypt call downloads its
 * PEM key again through ReadPrivateKey or ReadPublicKey, which read the body with leeHastaElFin,
 * strip the PEM header lines and Base64-decode the rest. All of this is blocking network I/O on
 * the calling thread. When signing or encryption fails, an empty string goes into the body and the
 * request is still sent.
 */
package com.valbedex.conductor4000taxi;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class Firma {

    /**
     * Fixed identifier placed in the body of every request.
     */
    int userId = 9;
    Context context;

    public Firma(Context context){
        this.context = context;
    }

    public  String registerCustomer(String nombre, String apellido1, String apellido2, String correo, String celular){
        String pagosRespuesta = "";
        String checkSum = RSASign(correo+celular);
        JSONObject objetoMandar = new JSONObject();
        try {
            objetoMandar.put("id",0);
            objetoMandar.put("name",nombre);
            objetoMandar.put("lastName1",apellido1);
            objetoMandar.put("lastName2",apellido2);
            objetoMandar.put("referenceId",correo);
            objetoMandar.put("customerReferenceId",celular);
            objetoMandar.put("checkSum",checkSum);
            objetoMandar.put("userId",userId);
            // The serialized body and the operation name go to the web service, and its reply
            // string is returned as it comes back.
            pagosRespuesta = new ServicioWeb().ejecutaConexionBP(objetoMandar.toString(),"registerCustomer");
            Log.i("BILL POCKET", "Registro cliente: "+objetoMandar.toString());
            Log.i("BILL POCKET", "Registro cliente: "+pagosRespuesta);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Stays empty if building the JSON throws before the request is sent.
        return pagosRespuesta;
    }

    public  String registerCustomerCard(String customerRefId, String cardReferenceId, String cardHolderName, String cardNumber, String cvv2, String expirationDate){

        String pagosRespuesta = "";
        String checkSum = "";
        // The four card fields are encrypted separately, so the public key is downloaded four
        // times here and once more for the private key when signing.
        String cardHolderNameSecure = RSAEncrypt(cardHolderName);
        String cardNumberSecure = RSAEncrypt(cardNumber);
        String cvv2Secure = RSAEncrypt(cvv2);
        String expirationDateSecure = RSAEncrypt(expirationDate);
        // The signature covers the plaintext values, not the hex ciphertext sent in the body, and
        // puts expirationDate before cvv2, unlike the order of the JSON fields.
        checkSum = RSASign(customerRefId+cardReferenceId+cardHolderName+cardNumber+expirationDate+cvv2);
        JSONObject objetoMandar = new JSONObject();
        try {
            objetoMandar.put("id",0);
            objetoMandar.put("userId",userId);
            objetoMandar.put("customerRefId",customerRefId);
            objetoMandar.put("cardReferenceId",cardReferenceId);
            objetoMandar.put("cardHolderName",cardHolderNameSecure);
            objetoMandar.put("cardNumber",cardNumberSecure);
            objetoMandar.put("expirationDate",expirationDateSecure);
            objetoMandar.put("cvv2",cvv2Secure);
            objetoMandar.put("checkSum",checkSum);
            pagosRespuesta = new ServicioWeb().ejecutaConexionBP(objetoMandar.toString(),"registerCustomerCard");
            Log.i("BILL POCKET", "Registro tarjeta: "+objetoMandar.toString());
            Log.i("BILL POCKET", "Registro tarjeta: "+pagosRespuesta);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return pagosRespuesta;
    }

    public String unregisterCustomerCard(String customerRefId, String cardReferenceId){

        String pagosRespuesta = "";
        String checkSum = "";
        // Signs customer and card references joined with no separator, for example "C1" and "K9"
        // give "C1K9".
        checkSum = RSASign(customerRefId+cardReferenceId);
        JSONObject objetoMandar = new JSONObject();
        try {
            objetoMandar.put("id",0);
            objetoMandar.put("userId",userId);
            objetoMandar.put("customerRefId",customerRefId);
            objetoMandar.put("cardReferenceId",cardReferenceId);
            objetoMandar.put("checkSum",checkSum);
            pagosRespuesta = new ServicioWeb().ejecutaConexionBP(objetoMandar.toString(),"unregisterCustomerCard");
            Log.i("BILL POCKET", "Elimina Registro tarjeta: "+objetoMandar.toString());
            Log.i("BILL POCKET", "Elimina Registro tarjeta: "+pagosRespuesta);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return pagosRespuesta;
    }

    public String performCustomerPayment(String paymentReferenceId, String paymentTextualReference, String customerRefId, String cardReferenceId, double tarifa){

        String pagosRespuesta = "";
        String checkSum = "";
        // The cast drops the decimals before joining, so a fare of 125.75 with "C1" and "K9" signs
        // "125C1K9", while the amount field below still carries 125.75.
        checkSum = RSASign((int)tarifa+customerRefId+cardReferenceId);
        JSONObject objetoMandar = new JSONObject();
        JSONObject objetoTemp = new JSONObject();
        try {
            objetoTemp.put("customerRefId", customerRefId);
            objetoTemp.put("cardReferenceId", cardReferenceId);
            // Customer and card references travel in a nested object here rather than at the top
            // level as in the card methods.
            objetoMandar.put("paySysCustomerCard",objetoTemp);
            objetoMandar.put("id",0);
            objetoMandar.put("userId",userId);
            objetoMandar.put("paymentReferenceId",paymentReferenceId);
            objetoMandar.put("paymentTextualReference",paymentTextualReference);
            objetoMandar.put("amount",tarifa);
            objetoMandar.put("checkSum",checkSum);
            pagosRespuesta = new ServicioWeb().ejecutaConexionBP(objetoMandar.toString(),"performCustomerPayment");
            Log.i("BILL POCKET", "Pago con tarjeta: "+objetoMandar.toString());
            Log.i("BILL POCKET", "Pago con tarjeta: "+pagosRespuesta);
        } catch (Exception e1) {
            pagosRespuesta = "ERROR "+e1.toString();
            e1.printStackTrace();
        }

        return pagosRespuesta;
    }

    /** Reads the stream to its end and closes it: the length is -1 when the server sends the file chunked. */
    static byte[] leeHastaElFin(InputStream inputStream) throws IOException {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        byte buffer [] = new byte[4096];
        int count;

        // read returns how many bytes it filled, so only that many are copied; the last chunk is
        // usually shorter than 4096.
        while((count=inputStream.read(buffer))!=-1){
            leido.write(buffer,0,count);
        }

        inputStream.close();
        return leido.toByteArray();
    }

    public PrivateKey ReadPrivateKey() throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {

        //con conexion a internet
        URL url = new URL(System.getProperty("keyserver.example", "https://keyserver.example") + "/sw/bpk/1.pem");
        URLConnection urlConnection = url.openConnection();
        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

        byte byteArray [] = leeHastaElFin(inputStream);

        String key = new String(byteArray,"UTF-8");
        // Removes the BEGIN and END lines with any run of dashes and either line ending, and the
        // trailing newline after END is optional, leaving only the Base64 body.
        String privKeyPEM = key.replaceAll("(-+BEGIN RSA PRIVATE KEY-+\\r?\\n|-+END RSA PRIVATE KEY-+\\r?\\n?)", "");

        byte[] privateKeyBytes = Base64.decode(privKeyPEM, Base64.DEFAULT);

        KeyFactory fact = null;

        try {
            // Asks for the "BC" provider by name; if it is missing, the exception is only printed
            // and fact stays null.
            fact = KeyFactory.getInstance("RSA", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        // The decoded bytes are parsed as a PKCS#8 structure.
        PrivateKey privateKey = fact.generatePrivate(keySpec);

        return privateKey;
    }


    public PublicKey ReadPublicKey() throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException {

        //con conexion a internet
        URL url = new URL(System.getProperty("keyserver.example", "https://keyserver.example") + "/sw/bpk/2.pem");
        URLConnection urlConnection = url.openConnection();
        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

        byte byteArray [] = leeHastaElFin(inputStream);

        String key = new String(byteArray,"UTF-8");
        // Same stripping as the private key but for the PUBLIC KEY markers; the body is parsed
        // below as an X.509 SubjectPublicKeyInfo.
        String pubKeyPEM = key.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)", "");

        /* Create a public key */
        byte[] publicKeyBytes = Base64.decode(pubKeyPEM, Base64.DEFAULT);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // translateKey converts the generated key into this factory's own key class before it is
        // returned.
        PublicKey publicKey = (PublicKey) keyFactory.translateKey(keyFactory.generatePublic(pubKeySpec));

        return publicKey;
    }

    public String RSAEncrypt(String data){
        Cipher cipher = null;
        String encrypted = "";
        try {
            PublicKey publicKey = ReadPublicKey();
            // PKCS#1 v1.5 padding limits each plaintext to the key's byte length minus 11, which
            // is why each field is encrypted on its own.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes without a charset uses the platform default, while RSASign encodes as
            // UTF-8.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());
            // The ciphertext is sent as lowercase hex, two characters per byte.
            encrypted = new String(Hex.encodeHex(encryptedBytes));
            return encrypted;
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | IOException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        // Any failure while fetching the key or encrypting yields an empty string, which the
        // callers put into the body unchanged.
        return "";
    }

    public  String RSASign(String data) {

        try {
            PrivateKey privateKey = ReadPrivateKey();
            byte[] input = data.getBytes("UTF8");

            Signature rsa = null;
            // SHA-1 digest with an RSA PKCS#1 v1.5 signature; the hex result has two characters
            // per byte of the key modulus.
            rsa = Signature.getInstance("SHA1WithRSA");
            rsa.initSign(privateKey);

            rsa.update(input);
            byte[] signedBytes = rsa.sign();
            return new String(Hex.encodeHex(signedBytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException | InvalidKeyException | SignatureException e) {
            e.printStackTrace();
        }
        // An empty string on failure still goes out as the checkSum field.
        return "";
    }
}
