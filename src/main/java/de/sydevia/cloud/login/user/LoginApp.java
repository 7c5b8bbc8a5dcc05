/*
 * Maps each app to one flag of a user's LoginState, for reading the flag and for setting it on
 * login or clearing it on logout.
 */
package de.sydevia.cloud.login.user;

public enum LoginApp {
	Music {
		@Override
		public boolean isLoggedIn(User user) {
			return user.getLoginState().isMusic();
		}
	},
	Documents {
		@Override
		public boolean isLoggedIn(User user) {
			return user.getLoginState().isDocuments();
		}
	},
	Photo {
		@Override
		public boolean isLoggedIn(User user) {
			return user.getLoginState().isPhoto();
		}
	};

	public void login(User user) {
		updateLoginState(user, true);
	}

	public void logout(User user) {
		updateLoginState(user, false);
	}

	public abstract boolean isLoggedIn(User user);

	/**
	 * Each constant has a case, so the default branch throws only if a constant is added without a
	 * matching case.
	 */
	private void updateLoginState(User user, boolean state) {
		switch (this) {
			case Music:
				user.getLoginState().setMusic(state);
				break;
			case Documents:
				user.getLoginState().setDocuments(state);
				break;
			case Photo:
				user.getLoginState().setPhoto(state);
				break;
			default:
				throw new IllegalArgumentException("Unknown LoginApp " + this);
		}
	}
}
