package unnamed;

/**
 * Stand-in for the share service's sign-in token (the outside sign-in/social service is not
 * available). It only holds the name and id that Session reads.
 */
public class AccessToken {
	private String name;
	private String id;

	public AccessToken(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
