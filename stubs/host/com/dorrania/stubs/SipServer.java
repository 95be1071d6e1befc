/*
 * Stands in for the provider's SIP server (registrar and proxy) at sip.provider.example:48973, UDP.
 * Its users and passwords are those of stubs/host/users.csv (number,password,credit). It asks every
 * REGISTER and INVITE for an MD5 digest (401 / 407), answers REGISTER with 200 and the expiry asked
 * for or 403, and answers an INVITE for one of its users itself: 200 with an SDP answer naming the
 * first offered codec it knows (PCMU or PCMA), 404 for a number that is not a user, 488 when no
 * offered codec is one it knows. ACK is taken, BYE answered 200.
 */
package com.dorrania.stubs;

import android.content.ContentUris;
import android.content.Context;

import com.dorrania.app.api.SipProfile;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {

    public static final String HOST = "sip.provider.example";
    public static final int PORT = 48973;

    private Map<String, String[]> users;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private SipStack stack;
    private SipProvider provider;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;

    public void start() throws Exception {
        users = ApiServer.users();
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "sip-server-" + System.nanoTime());
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        String address = InetAddress.getByName(HOST).getHostAddress();
        provider = stack.createSipProvider(stack.createListeningPoint(address, PORT, "udp"));
        provider.addSipListener(this);
        stack.start();
    }

    /**
     * Stores in the app, as sign-in does, the account of this server's user with the password
     * given; answers its id.
     */
    public static long storeAccount(Context context, String number, String password) {
        SipProfile account = new SipProfile();
        account.acc_id = "<sip:" + number + "@" + HOST + ":" + PORT + ">";
        account.reg_uri = "sip:" + HOST + ":" + PORT;
        account.proxies = new String[] { account.reg_uri };
        account.realm = "*";
        account.username = number;
        account.data = password;
        account.transport = 1;
        return ContentUris.parseId(context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues()));
    }

    public void stop() {
        if (stack != null) {
            stack.stop();
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        if (Request.ACK.equals(request.getMethod())) {
            return;
        }
        try {
            ServerTransaction transaction = event.getServerTransaction();
            if (transaction == null) {
                transaction = provider.getNewServerTransaction(request);
            }
            transaction.sendResponse(answer(request));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Response answer(Request request) throws Exception {
        String method = request.getMethod();
        boolean register = Request.REGISTER.equals(method);
        if (!register && !Request.INVITE.equals(method)) {
            return reply(Request.BYE.equals(method) ? Response.OK : Response.METHOD_NOT_ALLOWED, request);
        }
        AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(
                register ? AuthorizationHeader.NAME : ProxyAuthorizationHeader.NAME);
        if (auth == null || !nonces.contains(auth.getNonce())) {
            String nonce = new BigInteger(128, random).toString(16);
            nonces.add(nonce);
            Response challenge = reply(register ? Response.UNAUTHORIZED : Response.PROXY_AUTHENTICATION_REQUIRED, request);
            WWWAuthenticateHeader header = register ? headers.createWWWAuthenticateHeader("Digest")
                    : headers.createProxyAuthenticateHeader("Digest");
            header.setRealm(HOST);
            header.setNonce(nonce);
            header.setAlgorithm("MD5");
            challenge.addHeader(header);
            return challenge;
        }
        String[] user = users.get(auth.getUsername());
        if (user == null || !digest(method, auth, user[1]).equals(auth.getResponse())) {
            return reply(Response.FORBIDDEN, request);
        }
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        if (register) {
            int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires()
                    : request.getExpires() != null ? request.getExpires().getExpires() : 3600;
            Response ok = reply(Response.OK, request);
            if (contact != null) {
                ContactHeader binding = (ContactHeader) contact.clone();
                binding.setExpires(expires);
                ok.addHeader(binding);
            }
            ok.addHeader(headers.createExpiresHeader(expires));
            return ok;
        }
        String callee = ((SipURI) request.getRequestURI()).getUser();
        if (!users.containsKey(callee)) {
            return reply(Response.NOT_FOUND, request);
        }
        String offer = request.getRawContent() == null ? "" : new String(request.getRawContent(), StandardCharsets.UTF_8);
        String codec = knownCodec(offer);
        if (codec == null) {
            return reply(Response.NOT_ACCEPTABLE_HERE, request);
        }
        Response ok = reply(Response.OK, request);
        SipURI self = addresses.createSipURI(callee, HOST);
        self.setPort(PORT);
        ok.addHeader(headers.createContactHeader(addresses.createAddress(self)));
        String payload = codec.substring(0, codec.indexOf(' '));
        String sdp = "v=0\r\no=" + callee + " " + System.currentTimeMillis() + " 1 IN IP4 " + HOST + "\r\ns=-\r\n"
                + "c=IN IP4 " + HOST + "\r\nt=0 0\r\nm=audio " + (PORT + 1) + " RTP/AVP " + payload + "\r\n"
                + "a=rtpmap:" + codec + "/8000\r\n";
        ok.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
        return ok;
    }

    private Response reply(int code, Request request) throws Exception {
        Response response = messages.createResponse(code, request);
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        if (to.getTag() == null) {
            to.setTag(Integer.toHexString(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId().hashCode()));
        }
        return response;
    }

    /** RFC 2617 digest without qop, which is what the challenge offers. */
    private static String digest(String method, AuthorizationHeader auth, String password) throws Exception {
        String ha1 = md5(auth.getUsername() + ":" + HOST + ":" + password);
        String ha2 = md5(method + ":" + auth.getURI());
        return md5(ha1 + ":" + auth.getNonce() + ":" + ha2);
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    /** @return "payload NAME" of the first audio format offered that is PCMU or PCMA, or null */
    private static String knownCodec(String sdp) {
        Map<String, String> names = new HashMap<String, String>();
        names.put("0", "PCMU");
        names.put("8", "PCMA");
        String[] media = {};
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=rtpmap:")) {
                String[] map = line.substring("a=rtpmap:".length()).split("[ /]");
                names.put(map[0], map[1].toUpperCase());
            } else if (line.startsWith("m=audio ")) {
                media = line.trim().split(" ");
            }
        }
        for (int i = 3; i < media.length; i++) {
            String name = names.get(media[i]);
            if ("PCMU".equals(name) || "PCMA".equals(name)) {
                return media[i] + " " + name;
            }
        }
        return null;
    }

    @Override
    public void processResponse(ResponseEvent event) {
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
