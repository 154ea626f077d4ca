/*
 * Sends mail through JavaMail using SMTP settings held in a static Properties shared by all
 * callers. setSMTPHost must run before send, because send builds its Session and authenticator
 * from the mail.user and mail.password stored there; a later call overwrites host and credentials
 * for every following send. The send overloads fill missing arguments with null and end in one
 * method that builds a multipart message, attaches an optional file and delivers it to all TO, CC
 * and BCC addresses over one transport connection.
 */
package com.fr.web.core;

import com.fr.base.Inter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailHelper {

    /**
     * Process-wide: once set, the SSL keys remain even if a later call passes useSSL false, since
     * they are never removed.
     */
    private static Properties mailProperties = new Properties();
    
    /**
     * Hosts that get SSL automatically in the three-argument setSMTPHost.
     */
    private static List sslMailServerList = new ArrayList();
    
    static {
    	sslMailServerList.add("smtp.gmail.com");
    }

    
    public static void setSMTPHost(String smtpHost, String user,
                                   String password) {
    	boolean useSSL = false;
    	// Exact string match, so a differently cased host name does not enable SSL.
    	if(sslMailServerList.contains(smtpHost)) {
    		useSSL = true;
    	}
        setSMTPHost(smtpHost, user, password, useSSL);
    }

    
    public static void setSMTPHost(String smtpHost, String user,
    	    String password, boolean useSSL) {
	mailProperties.put("mail.smtp.host", smtpHost);
	mailProperties.put("mail.transport.protocol", "smtp");	
	if(useSSL){
		// SSL runs through the socket factory on port 465, with fallback to a plain socket
		// disabled.
		mailProperties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");    	
    	mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
    	mailProperties.setProperty("mail.smtp.port", "465");
    	mailProperties.setProperty("mail.smtp.socketFactory.port", "465");
	}
	// Authentication is always on, so the authenticator built in send supplies the stored
	// credentials.
	mailProperties.put("mail.smtp.auth", "true");
	mailProperties.put("mail.user", user);
	mailProperties.put("mail.password", password);
    }


    public void sendSimpleEmail(String email) {

    }

    public static void send(String to, String from, String subject,
                            String content)
    	throws MessagingException {
		send(to, from, subject, content, null);
	}

    public static void send(String to, String from, String subject,
                            String content, File file)
    	throws MessagingException {
		send(to, null, null, from, subject, content, file);
	}

    
    public static void send(String to, String cc, String bcc, String from,
                            String subject, String content, File file) 
    	throws MessagingException {
        // Each shorter overload passes null for what it lacks; a null contentType gives a plain
        // text body.
        send(to, cc, bcc, from, subject, content, file, null);
    }
    
    public static void send(String to, String cc, String bcc, String from,
                            String subject, String content, File file, String contentType)
    	throws MessagingException {
	    Session mailSession = Session.getInstance(mailProperties,
		new MailAuthenticator(mailProperties.getProperty("mail.user"),
				mailProperties.getProperty("mail.password")));
	    Message message = new MimeMessage(mailSession);
	    // Null or empty recipient strings are skipped; InternetAddress.parse accepts
	    // comma-separated lists.
	    if (to != null && to.length() > 0) {
		message.setRecipients(Message.RecipientType.TO, InternetAddress
			.parse(to));
	    }
	    if (cc != null && cc.length() > 0) {
		message.setRecipients(Message.RecipientType.CC, InternetAddress
			.parse(cc));
	    }
	    if (bcc != null && bcc.length() > 0) {
		message.setRecipients(Message.RecipientType.BCC, InternetAddress
			.parse(bcc));
	    }
	    if (from != null && from.length() > 0) {
		message.setFrom(new InternetAddress(from));
	    } else {
	    	// The looked-up text is discarded, so on this path no From address is set on the
	    	// message.
	    	Inter.getLocText("HTML-Report_Mail_Server");
	    }
	    MimeBodyPart bodyPart = new MimeBodyPart();
	    // With a contentType such as "text/html;charset=UTF-8" the body is set with that MIME type
	    // instead of plain text.
	    if(contentType == null) {
	    	bodyPart.setText(content);
	    } else {
	    	bodyPart.setContent(content, contentType);
	    }
	    Multipart multipart = new MimeMultipart();
	    multipart.addBodyPart(bodyPart);
	    message.setSubject(subject);
	    message.setContent(multipart);
	    message.setSentDate(new Date());

	    // The attachment is added only when the file exists; a missing file is skipped and the
	    // message is still sent.
	    if (file != null && file.exists()) {
		MimeBodyPart mdp = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(file);
		DataHandler dh = new DataHandler(fds);
		mdp.setDataHandler(dh);
		mdp.setFileName(file.getName());
		multipart.addBodyPart(mdp);
	    }
	    // Updates the message headers to match the finished multipart before it is sent.
	    message.saveChanges();
	    Transport transport = mailSession.getTransport("smtp");
	    transport.connect();
	    // Recipients are gathered here because sendMessage delivers only to the addresses it is
	    // given; a missing type becomes an empty array.
	    Address[] addrTo = message.getRecipients(Message.RecipientType.TO);
	    if (addrTo == null) {
		addrTo = new Address[0];
	    }
	    Address[] addrCC = message.getRecipients(Message.RecipientType.CC);
	    if (addrCC == null) {
		addrCC = new Address[0];
	    }
	    Address[] addrBCC = message.getRecipients(Message.RecipientType.BCC);
	    if (addrBCC == null) {
		addrBCC = new Address[0];
	    }

	    // Example: 2 TO, 1 CC and 0 BCC give an array of 3 with the CC address at index 2.
	    Address[] addrALL = new Address[addrTo.length + addrCC.length
		    + addrBCC.length];
	    System.arraycopy(addrTo, 0, addrALL, 0, addrTo.length);
	    System.arraycopy(addrCC, 0, addrALL, addrTo.length, addrCC.length);
	    System.arraycopy(addrBCC, 0, addrALL, addrTo.length + addrCC.length,
		    addrBCC.length);
	    transport.sendMessage(message, addrALL);
	    transport.close();
    }
}
