/*
 * Copies favorites from the old SQLite store into the repository's favorite list, once, while the
 * repository reports none. Each old title is looked up in the idiom repository, and titles not
 * found are skipped. The list is saved in one call at the end, so nothing is stored if an earlier
 * step throws.
 */
package idiom.favorites;

import com.calvera.cidian.App;

import app.data.DataRepository;
import app.data.FavoriteList;
import app.data.IdiomRepository;

import java.util.List;

public class FavoriteSync {

    public static final void syncFavorites() {
        //check favorites, sync old resources to idiomDb
        DataRepository repository = App.getHelper();
        // Returning early here keeps old records from being added again once the repository
        // reports favorites.
        if (repository.hasFav()) {
            return;
        }
        FavoriteStore favoriteStore = new FavoriteStore(App.getInstance());
        List<FavoriteRecord> oldFavList = favoriteStore.getFavorites();
        if (oldFavList == null || oldFavList.isEmpty()) {
            return;
        }
        FavoriteList favorites = App.getAppComponent().getFavoriteList();
        IdiomRepository idiomRepository = App.getAppComponent().getIdiomRepository();
        for (FavoriteRecord favRecord : oldFavList) {
            final String title = favRecord.getTitle();
            //必须idiomDb是可用的
            final IdiomRepository.Idiom correctIdiom = idiomRepository.findByCalvera(title);
            if (correctIdiom == null) {
                //skip missing idiom!
                continue;
            }
            //必须按实际的时间存入
            long time = favRecord.getCreated() / 1000;
            favorites.addWithTime(correctIdiom.id, title, time);
        }
        repository.saveFavorites(favorites);
    }

}
