package com.ibm.event.api.message;

import com.google.protobuf.ByteString;

/**
 * Messages exchanged between EventClient and an event-store daemon. A reply carries its request
 * id, a type, a return code (0 reply, 1 end of stream, anything else an error), an error text and,
 * for query replies, the stride bytes.
 */
public final class EventMessage {
	private EventMessage() {
	}

	public static final class QueryPayload {
		/** How the payload that goes with a request is to be read. */
		public enum Type {
			NOT_APPLICABLE
		}
	}

	public static final class QueryReply {
		private final ByteString stride;

		public QueryReply(ByteString stride) {
			this.stride = stride;
		}

		public ByteString getStride() {
			return stride;
		}
	}

	public static final class Message {
		public enum Type {
			STATUS, QUERY_REPLY
		}

		private final long requestId;
		private final Type type;
		private final int returnCode;
		private final String errorMessage;
		private final QueryReply queryReply;

		public Message(long requestId, Type type, int returnCode, String errorMessage, byte[] stride) {
			this.requestId = requestId;
			this.type = type;
			this.returnCode = returnCode;
			this.errorMessage = errorMessage;
			this.queryReply = new QueryReply(ByteString.copyFrom(stride));
		}

		public Type getType() {
			return type;
		}

		public int getReturnCode() {
			return returnCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public QueryReply getQueryReply() {
			return queryReply;
		}

		@Override
		public String toString() {
			return "Message(" + requestId + ", " + type + ", " + returnCode + ", " + errorMessage + ", "
					+ queryReply.getStride().size() + " bytes)";
		}
	}
}
