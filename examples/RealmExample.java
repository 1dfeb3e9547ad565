import java.io.File;

import org.zenvitra.realm.IRealmService;
import org.zenvitra.realm.RealmException;
import org.zenvitra.realm.RealmServiceFileImpl;
import org.zenvitra.realm.User;

/**
 * Registers a user in a users folder (unless it exists), authenticates it, then lists the users.
 * Usage: RealmExample <usersFolder> <email> <password> <firstname> <lastname>
 */
public class RealmExample {
	public static void main(String[] args) throws Exception {
		if(args.length != 5){
			System.err.println("Usage: RealmExample <usersFolder> <email> <password> <firstname> <lastname>");
			System.exit(1);
		}
		IRealmService realm = new RealmServiceFileImpl(new File(args[0]), RealmServiceFileImpl.ALGORITHM_SHA1);
		try {
			if(!realm.isUserExists(args[1]))
				realm.register(args[3], args[4], args[2], args[1]);
			realm.authenticate(args[1], args[2]);
		} catch (RealmException e) {
			System.out.println(e.getMessage());
		}
		System.out.println("Users: " + realm.getNbOfUsers());
		for (User user : realm.getUsersList(null)) {
			System.out.println(user.getFullname() + " <" + user.getEmail() + "> last login: " + user.getLastLoginDate());
		}
		realm.shutdown();
	}
}
