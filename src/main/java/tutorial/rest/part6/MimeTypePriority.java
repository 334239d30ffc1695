package tutorial.rest.part6;

/*
A value class for the mime type priorities parsed from the accept header.
*/
class MimeTypePriority {
	
	private String mimeType;
	private String q;
	private float priority;
	private boolean endValue;
	
	public MimeTypePriority(String mimeType, String q) {
		super();
		this.mimeType = mimeType;
		this.q = q;
		if ("*".equals(mimeType) || "*/*".equals(mimeType)) {
			this.endValue = true;
		} else {
			this.endValue = false;
		}
		if(q == null) {
			this.q = "1.0";
			this.priority = 1.0f;
		} else {
			try {
				this.priority = Float.valueOf(q);
			} catch (Exception e) {
				// A q that cannot be parsed, such as 'x', gives priority 0.0, so the entry sorts
				// last.
				this.q = "0.0";
				this.priority = 0.0f;
			}
		}
	}
	
	public boolean isEndValue() {
		return endValue;
	}
	public float getPriority() {
		return priority;
	}
	public String getMimeType() {
		return mimeType;
	}
	public String getQ() {
		return q;
	}
}
