package org.ellalor.tunnelicl.yleiset;

/**
 * Yleiskäyttöinen keskitetty poikkeus.
 */
public class TunneliClException extends Exception {
	private static final long serialVersionUID = 8653036205611996284L;
	
	/**
	 * Kept apart from Throwable's own text so getMessage returns the given message as is, even
	 * when only a cause was given.
	 */
	private String message;

	/**
	 * Poikkeuksen luonti virheteksillä.
	 * 
	 * @param pMessage virheteksti
	 */
	public TunneliClException(String pMessage) {
		super(pMessage);
		this.message = pMessage;
	}

	/**
	 * Poikkeuksen luonti virheteksillä ja syypoikkeuksella.
	 * 
	 * @param pMessage virheteksti
	 * @param pCause syypoikkeus
	 */
	public TunneliClException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		this.message = pMessage;
	}

	/**
	 * Poikkeuksen luonti syypoikkeuksella.
	 * 
	 * @param pCause syypoikkeus
	 */
	public TunneliClException(Throwable pCause) {
		super(pCause);
		// pCause must not be null, or this line throws NullPointerException. The message becomes
		// the cause's bare message, which may be null, not Throwable's "class: message" form.
		this.message = pCause.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return this.message;
	}

}
