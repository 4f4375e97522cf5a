/*
 * Subclasses Scribe's LinkedIn, Twitter and Facebook API definitions so the OAuth URLs they build
 * can point at another host at run time. Each overridden getter takes the URL from the parent
 * class and passes it through rebase, which swaps the stock host for the value of a JVM system
 * property, keeping the stock host when the property is unset.
 */
package com.evernote.hello.ui.social;

/**
 * The OAuth endpoints of LinkedIn, Twitter and Facebook, each host read through a setting (system
 * property) whose default is the host the endpoint names.
 */
public final class SocialApis {

	static String rebase(String url, String host, String setting) {
		// String.replace swaps every occurrence of the host; a URL that does not contain the host
		// comes back unchanged whatever the property holds.
		return url.replace(host, System.getProperty(setting, host));
	}

	public static class LinkedIn extends org.scribe.builder.api.LinkedInApi {
		private static String rebase(String url) {
			return SocialApis.rebase(url, "https://api.linkedin.com", "linkedin.api.url");
		}

		@Override
		public String getRequestTokenEndpoint() {
			return rebase(super.getRequestTokenEndpoint());
		}

		@Override
		public String getAccessTokenEndpoint() {
			return rebase(super.getAccessTokenEndpoint());
		}

		@Override
		public String getAuthorizationUrl(org.scribe.model.Token token) {
			return rebase(super.getAuthorizationUrl(token));
		}
	}

	public static class Twitter extends org.scribe.builder.api.TwitterApi {
		private static String rebase(String url) {
			return SocialApis.rebase(url, "https://api.twitter.com", "twitter.api.url");
		}

		@Override
		public String getRequestTokenEndpoint() {
			return rebase(super.getRequestTokenEndpoint());
		}

		@Override
		public String getAccessTokenEndpoint() {
			return rebase(super.getAccessTokenEndpoint());
		}

		@Override
		public String getAuthorizationUrl(org.scribe.model.Token token) {
			return rebase(super.getAuthorizationUrl(token));
		}
	}

	/**
	 * Facebook rebases two different hosts: the token endpoint on the graph host and the
	 * authorization page on the www host, each under its own property.
	 */
	public static class Facebook extends org.scribe.builder.api.FacebookApi {
		@Override
		public String getAccessTokenEndpoint() {
			return rebase(super.getAccessTokenEndpoint(), "https://graph.facebook.com", "facebook.graph.url");
		}

		@Override
		public String getAuthorizationUrl(org.scribe.model.OAuthConfig config) {
			return rebase(super.getAuthorizationUrl(config), "https://www.facebook.com", "facebook.www.url");
		}
	}
}
