/*
 * Collects the replies to a single request id: the constructor registers the queue with its
 * client, and close deregisters it. hasNext pulls messages from replyQueue through poll, which
 * first has the client read and flush its channel, and then sorts each message by return code.
 * Code 0 buffers the message, code 1 marks the end and any other code records an error. next hands
 * out the buffered message, while errorCode and errMsg call hasNext first so that the status they
 * return reflects a received reply.
 */
package com.ibm.event.api;

import com.ibm.event.api.message.EventMessage.Message;
import com.ibm.event.common.ConfigurationReader;

import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseQueue {
	private static final Logger logger = LoggerFactory.getLogger(ResponseQueue.class);

	private final WeakReference<EventClient> client;
	private final long responseToRequestId;
	private int errorCode = 0;
	private String errMsg = "";
	private volatile boolean atEnd = false;
	private volatile Message nextMsg = null;
	private Message schemaReturn = null;

	private int clientTimeout;
	private String clientHostInfo = "";

	final BlockingQueue<Message> replyQueue = new LinkedBlockingQueue<Message>();

	public boolean isAtEnd() {
		return atEnd;
	}

	public void setAtEnd(boolean atEnd) {
		this.atEnd = atEnd;
	}

	public void setClientTimeout(int clientTimeout) {
		this.clientTimeout = clientTimeout;
	}

	/**
	 * Blocks through hasNext until a message, the end marker or an error arrives; if the wait
	 * times out, the code becomes -100 and the message is the timeout text.
	 */
	public int errorCode() {
		try {
			hasNext();
		} catch (InterruptedException e) {
			setError(e);
		}
		return errorCode;
	}

	public String errMsg() {
		try {
			hasNext();
		} catch (InterruptedException e) {
			setError(e);
		}
		return errMsg;
	}

	private void setError(Exception e) {
		errorCode = -100;
		errMsg = e.getMessage();
	}

	/**
	 * Registering under responseToRequestId is what lets replies for that id reach replyQueue; the
	 * client is held weakly.
	 */
	public ResponseQueue(EventClient client, long responseToRequestId) {
		this.clientHostInfo = client.toString();
		this.client = new WeakReference<EventClient>(client);
		this.responseToRequestId = responseToRequestId;
		this.clientTimeout = ConfigurationReader.clientConnectionTimeout();
		client.putResponseQueue(this, responseToRequestId);
	}

	/**
	 * Loops until a deliverable message is buffered, returns false once an error code or the end
	 * flag is set, and throws InterruptedException when poll returns null after the timeout.
	 */
	public synchronized boolean hasNext(Integer timeout, TimeUnit unit) throws InterruptedException {
		while (nextMsg == null) {
			if (errorCode != 0 || isAtEnd())
				return false;

			nextMsg = poll(timeout, unit);
			
			if (nextMsg == null)
				throw new InterruptedException("No response after " + timeout + " " + unit.name() + " to server " + clientHostInfo);

			switch (nextMsg.getReturnCode()) {
				case 0:
					errMsg = nextMsg.getErrorMessage();
					errorCode = nextMsg.getReturnCode();
					if (nextMsg.getType() == Message.Type.QUERY_REPLY){
						// A query reply with an empty stride is dropped and polling continues.
						if (nextMsg.getQueryReply().getStride().size() == 0){
							nextMsg = null;
							continue;
						}
						// A schema reply is stored for getSchemaReturn rather than handed to next,
						// and nextMsg is cleared so the loop polls again.
						if (nextMsg.getErrorMessage().equals("SCHEMARETURN")){
							logger.info("Received schema return: " + nextMsg.toString());
							schemaReturn = nextMsg;
							nextMsg = null;
						}
					}
					break;
				case 1:
					setAtEnd(true);
					nextMsg = null;
					break;
				// Records the error, so this and every later hasNext call returns false.
				default:
					errMsg = nextMsg.getErrorMessage();
					errorCode = nextMsg.getReturnCode();
					nextMsg = null;
					break;
			}
		}
		return true;
	}

	public synchronized boolean hasNext() throws InterruptedException {
		return hasNext(clientTimeout, TimeUnit.SECONDS);
	}

	/**
	 * Reads state without polling, so it never blocks.
	 */
	public boolean hasStatus() {
		return (nextMsg != null || errorCode != 0 || isAtEnd());
	}

	public void setError(int errorCode, String errMsg) {
		this.errorCode = errorCode;
		this.errMsg = errMsg;
	}

	/**
	 * Clears the buffer so each message is returned once; throws NoSuchElementException at the end
	 * or after an error.
	 */
	public Message next(Integer timeout, TimeUnit unit) throws InterruptedException {
		if (!hasNext(timeout, unit)) {
			throw new NoSuchElementException();
		} else {
			Message nextMsg = this.nextMsg;
			this.nextMsg = null;
			return nextMsg;
		}
	}

	public Message next() throws InterruptedException {
		return next(clientTimeout, TimeUnit.SECONDS);
	}

	public Message poll(long timeout, TimeUnit unit) throws InterruptedException {
		// If the client has been collected, only the local queue is polled.
		EventClient client = this.client.get();
		if (client != null)
			client.readAndFlushChannel();
		return replyQueue.poll(timeout, unit);
	}
	
	public Message getSchemaReturn() {
		return schemaReturn;
	}

	public EventResult close() {
		EventClient client = this.client.get();
		if (client != null) {
			client.removeResponseQueue(responseToRequestId);
		}
		
		return null;
	}
}
