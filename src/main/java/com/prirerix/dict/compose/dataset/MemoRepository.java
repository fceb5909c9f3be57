/*
 * Singleton that reads and writes memos through ComposeManager's database, so memos and compose
 * entries share one database file. saveMemo fetches by id, then updates the existing row or
 * inserts a new one, refreshing the modification time each time.
 */
package com.prirerix.dict.compose.dataset;

/**
 * Memo 仓库
 */
public class MemoRepository {
    private static MemoRepository instance;

    private MemoRepository(){

    }

    public static final MemoRepository getInstance(){
        if(instance == null){
            instance = new MemoRepository();
        }

        return instance;
    }

    MemoDao getDao(){
        return getDatabase().memoDao();
    }

    public MemoEntity getMemo(int id){
        return getDao().findById(id);
    }

    public MemoEntity saveMemo(int id, String name, String text){
        MemoDao dao = getDao();
        MemoEntity memo = getMemo(id);
        // An existing memo keeps its stored created time; a new one takes the current time from
        // the constructor.
        boolean updated = (memo != null);

        if(memo == null) {
            memo = new MemoEntity(id, name, text);
        }

        memo.setName(name);
        memo.setText(text);
        memo.setModified(System.currentTimeMillis());

        if(updated){
            dao.update(memo);
        }
        else{
            dao.insert(memo);
        }

        return memo;
    }

    public void deleteMemo(MemoEntity memo){
        if(memo == null) {
            return;
        }

        getDao().delete(memo);
    }

    ComposeDatabase getDatabase(){
        return ComposeManager.getInstance().getDatabase();
    }
}
