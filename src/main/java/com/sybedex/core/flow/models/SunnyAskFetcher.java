/*
 * Holds fixed pools of prompt suggestions grouped by topic and by time of day, and hands them out
 * one at a time in round-robin order. The constructor fills every pool and sets each pool's cursor
 * to its last entry, so the first request to any pool returns that pool's first prompt.
 * getOne(int) maps a numeric topic ID (1001 to 1007) to its pool and otherwise picks a pool by the
 * hour of day. populateAdapterWithDisplayData builds the topic list for display using the same
 * IDs, plus a color for each entry. currentTopicIndex and currentHashtag only store the caller's
 * selection, and each instance keeps its own cursors, so separate instances rotate independently.
 */
package com.sybedex.core.flow.models;

import android.content.Context;

import com.sybedex.components.R;
import com.sybedex.core.api.Models.SunnyAskModel;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SunnyAskFetcher {

    /**
     * sunnyAskList is the general pool, used when neither the morning nor the night hours apply.
     * The other lists are one pool per topic ID or time slot. Each is filled once in the
     * constructor and only read after that.
     */
    ArrayList<SunnyAskModel> sunnyAskList;
    ArrayList<SunnyAskModel> sunnyAskMorning;
    ArrayList<SunnyAskModel> sunnyAskNight;
    ArrayList<SunnyAskModel> atCollege;
    ArrayList<SunnyAskModel> atVacation;
    ArrayList<SunnyAskModel> atWork;
    ArrayList<SunnyAskModel> onMyCity;
    ArrayList<SunnyAskModel> withMyFriends;
    ArrayList<SunnyAskModel> atShopping;
    ArrayList<SunnyAskModel> musicMood;


    Context context;
    /**
     * Each cursor holds the index of the entry its pool's getter returned last. It starts at size
     * - 1, one step before the first entry, so that the getter's wrap-around lands on index 0.
     */
    int currentIndex;
    int currentMorningIndex;
    int currentNightIndex;
    int currentAtCollegeIndex;
    int currentAtVacationIndex;
    int currentAtWorkIndex;
    int currentOnMyCityIndex;
    int currentWithMyFriendsIndex;
    int currentMusicMoodIndex;
    int currentAtShoppingIndex;


    /**
     * Defaults to 1001, the ID of the first entry built by populateAdapterWithDisplayData, so an
     * unset selection points at that topic. This class only stores and returns it and never reads
     * it to pick a prompt.
     */
    int currentTopicIndex = 1001;
    String currentHashtag = "";
    /**
     * Stays null until populateAdapterWithDisplayData runs, so getDisplayData returns null before
     * that first call.
     */
    ArrayList<HashMap> displayData;

    public SunnyAskFetcher(Context context) {
        sunnyAskList = new ArrayList<>();
        sunnyAskMorning = new ArrayList<>();
        sunnyAskNight = new ArrayList<>();
        atCollege = new ArrayList<>();
        atVacation = new ArrayList<>();
        atWork = new ArrayList<>();
        onMyCity = new ArrayList<>();
        withMyFriends = new ArrayList<>();
        atShopping = new ArrayList<>();
        musicMood = new ArrayList<>();


        // These zeros are overwritten by the init calls below, which set each cursor to its pool's
        // last index.
        currentIndex = 0;
        currentMorningIndex = 0;
        currentNightIndex = 0;
        currentAtCollegeIndex = 0;
        currentAtVacationIndex = 0;
        currentAtWorkIndex = 0;
        currentOnMyCityIndex = 0;
        currentWithMyFriendsIndex = 0;
        currentMusicMoodIndex = 0;
        currentAtShoppingIndex = 0;


        this.context = context;
        // All pools are filled here, so every getter can rely on a non-empty list. If a pool were
        // empty, its getter would see size - 1 as -1, reset the cursor to 0 and then throw on
        // get(0).
        initSunnyAsk();
        initSunnyAskMorning();
        initSunnyAskNight();
        initSunnyAskAtCollege();
        initSunnyAskAtWork();
        initSunnyAskAtVacation();
        initSunnyAskOnMyCity();
        initSunnyAskWithMyFriends();
        initSunnyAskMusicMood();
        initSunnyAskAtShopping();

    }

    public int getCurrentTopicIndex() {
        return currentTopicIndex;
    }

    public void setCurrentTopicIndex(int currentTopicIndex) {
        this.currentTopicIndex = currentTopicIndex;
    }

    public String getCurrentHashtag() {
        return currentHashtag;
    }

    public void setCurrentHashtag(String currentHashtag) {
        this.currentHashtag = currentHashtag;
    }

    public ArrayList<HashMap> getDisplayData() {
        return displayData;
    }

    public ArrayList<HashMap> populateAdapterWithDisplayData() {
        // The colors come from an app resource array, and each entry takes the color at its own
        // position. The array therefore needs at least seven values, or the seventh lookup throws
        // ArrayIndexOutOfBoundsException.
        int colorsInt[] = context.getResources().getIntArray(R.array.colors_sunny_ask_list);

        // A fresh list is built on every call and replaces the stored one. Repeated calls
        // therefore don't pile up duplicate entries, and lists returned earlier are left
        // unchanged.
        displayData = new ArrayList<>();
        HashMap addMe = new HashMap();
        addMe.put("topic", "collage");
        addMe.put("hashtag", "collage");
        // displayData.size() is read before the add. This first entry gets color 0, the next gets
        // color 1, and so on up to color 6 for Shopping.
        addMe.put("color", colorsInt[displayData.size()]);
        // The index values 1001 to 1007 are the topic IDs that getOne(int) switches on. Keep both
        // places in step when adding or reordering topics.
        addMe.put("index", 1001);
        displayData.add(addMe);

        addMe = new HashMap();
        addMe.put("topic", "work");
        addMe.put("hashtag", "work");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1002);
        displayData.add(addMe);


        addMe = new HashMap();
        addMe.put("topic", "vacation");
        addMe.put("hashtag", "vacation");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1003);
        displayData.add(addMe);

        addMe = new HashMap();
        addMe.put("topic", "city");
        addMe.put("hashtag", "city");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1004);
        displayData.add(addMe);

        addMe = new HashMap();
        addMe.put("topic", "friends");
        addMe.put("hashtag", "friends");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1005);
        displayData.add(addMe);

        addMe = new HashMap();
        addMe.put("topic", "MusicMood");
        addMe.put("hashtag", "MusicMood");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1006);
        displayData.add(addMe);


        addMe = new HashMap();
        addMe.put("topic", "Shopping");
        addMe.put("hashtag", "Shopping");
        addMe.put("color", colorsInt[displayData.size()]);
        addMe.put("index", 1007);
        displayData.add(addMe);


        return displayData;
    }

    private void initSunnyAsk() {
        sunnyAskList.add(new SunnyAskModel("Best Thing I'm Gonna do Tonight ?"));
        sunnyAskList.add(new SunnyAskModel("How bad you can sing a good song ? ", "pick a good one"));
        sunnyAskList.add(new SunnyAskModel("OHHh , no way you can  touch your nose with the tongue ? Please don't to this"));
        sunnyAskList.add(new SunnyAskModel("Bought something , lets C how much style you have "));
        sunnyAskList.add(new SunnyAskModel("What Do You think about this new Day ?"));
        sunnyAskList.add(new SunnyAskModel("How's Your \"Hair Day\" ?"));
        sunnyAskList.add(new SunnyAskModel("What's your \"Song of the Day\"?", "pick a YouTube song to let everybody know"));
        sunnyAskList.add(new SunnyAskModel("Is something going to happen in this Town tonight ?"));

        // With eight prompts the cursor starts at 7. The first getOne() call sees 7 >= 7, resets
        // the cursor to 0 and returns the first prompt.
        currentIndex = sunnyAskList.size() - 1;
    }


    private void initSunnyAskMorning() {
        sunnyAskMorning.add(new SunnyAskModel("Good Morning, lets start this day with a good song ", "pick a good one"));
        sunnyAskMorning.add(new SunnyAskModel("Would you pay 100$ for staying at bad ?"));
        sunnyAskMorning.add(new SunnyAskModel("Show the world how your breakfast look like"));
        sunnyAskMorning.add(new SunnyAskModel("You on your way to .. ?"));
        sunnyAskMorning.add(new SunnyAskModel("Work ? Collage ? vacation ?  Where you going to go now ?"));
        sunnyAskMorning.add(new SunnyAskModel("Stay as bad , you look tired"));
        // Six prompts, so the cursor starts at 5, and getMorningOne returns entries 0, 1, 2, 3, 4,
        // 5 and then 0 again.
        currentMorningIndex = sunnyAskMorning.size() - 1;
    }

    private void initSunnyAskNight() {
        sunnyAskNight.add(new SunnyAskModel("Your friend with you have something to say the world?"));
        sunnyAskNight.add(new SunnyAskModel("Any reason You still a wake ? "));
        sunnyAskNight.add(new SunnyAskModel("pick a good song to end this day"));
        sunnyAskNight.add(new SunnyAskModel("We heard you have the most beautiful socks everrr", "but please dont show them if we worng :)"));
        currentNightIndex = sunnyAskNight.size() - 1;
    }

    private void initSunnyAskAtCollege() {
        atCollege.add(new SunnyAskModel("TBH this is the most boring class ever"));
        atCollege.add(new SunnyAskModel("sure i understand every thing this teacher is talking about, NOT!"));
        atCollege.add(new SunnyAskModel("Where is the person from whom I can copy the  textbook"));
        atCollege.add(new SunnyAskModel("Free hour is a Happy hour"));

        currentAtCollegeIndex = atCollege.size() - 1;
    }

    private void initSunnyAskAtWork() {
        atWork.add(new SunnyAskModel("This day should end somehow"));
        atWork.add(new SunnyAskModel("Those Crazy people are really my colleagues?"));
        atWork.add(new SunnyAskModel("It is not a work,its a playground"));

        currentAtWorkIndex = atWork.size() - 1;
    }

    private void initSunnyAskOnMyCity() {
        onMyCity.add(new SunnyAskModel("My city now .."));
        onMyCity.add(new SunnyAskModel("I got nothing to fear In this city,", "'load on youtube In This City ' by Iglu & Hart"));
        onMyCity.add(new SunnyAskModel("out on the street"));
        onMyCity.add(new SunnyAskModel("am i the only person in this town?"));

        currentOnMyCityIndex = onMyCity.size() - 1;
    }


    private void initSunnyAskWithMyFriends() {
        withMyFriends.add(new SunnyAskModel("Party time"));
        withMyFriends.add(new SunnyAskModel("XOXO .. gossip"));
        withMyFriends.add(new SunnyAskModel("These are my friends ?!"));

        currentWithMyFriendsIndex = withMyFriends.size() - 1;
    }

    private void initSunnyAskMusicMood() {
        musicMood.add(new SunnyAskModel("The most UnderEstimate song EVER ", "pick one from Youtube"));
        musicMood.add(new SunnyAskModel("This is the best song i heard  today ", "pick one from Youtube"));
        musicMood.add(new SunnyAskModel("Perfect song to drink beer with ", "pick one from Youtube"));
        musicMood.add(new SunnyAskModel("I wish i know to play that way ", "pick one from Youtube"));

        currentMusicMoodIndex = musicMood.size() - 1;
    }

    private void initSunnyAskAtVacation() {
        // This pool holds a single prompt, so the cursor and size - 1 are both 0. Every
        // getAtVacationOne call takes the reset branch and returns this same prompt.
        atVacation.add(new SunnyAskModel("Good Morning, lets start this day with a good song ", "pick a good one"));

        currentAtVacationIndex = atVacation.size() - 1;
    }

    private void initSunnyAskAtShopping() {
        atShopping.add(new SunnyAskModel("LOVE this shoes !"));
        atShopping.add(new SunnyAskModel("who's gonna pay for all of this ?"));
        atShopping.add(new SunnyAskModel("somebody STOP me"));

        currentAtShoppingIndex = atShopping.size() - 1;
    }

    /**
     * Advances the cursor by one and wraps to 0 after the last entry, so successive calls cycle
     * through the pool in insertion order and then repeat. The >= test also pulls back a cursor
     * that is past the end. Each get*One method below follows the same pattern on its own list and
     * cursor.
     */
    public SunnyAskModel getOne() {
        if (currentIndex >= sunnyAskList.size() - 1) {
            currentIndex = 0;
        } else
            currentIndex++;
        return sunnyAskList.get(currentIndex);
    }


    /**
     * Three prompts, so calls return entries 0, 1, 2 and then wrap back to 0.
     */
    public SunnyAskModel getAtShoppingOne() {
        if (currentAtShoppingIndex >= atShopping.size() - 1) {
            currentAtShoppingIndex = 0;
        } else
            currentAtShoppingIndex++;
        return atShopping.get(currentAtShoppingIndex);
    }


    public SunnyAskModel getMusicMoodOne() {
        if (currentMusicMoodIndex >= musicMood.size() - 1) {
            currentMusicMoodIndex = 0;
        } else
            currentMusicMoodIndex++;
        return musicMood.get(currentMusicMoodIndex);
    }


    public SunnyAskModel getWithMyFriendsOne() {
        if (currentWithMyFriendsIndex >= withMyFriends.size() - 1) {
            currentWithMyFriendsIndex = 0;
        } else
            currentWithMyFriendsIndex++;
        return withMyFriends.get(currentWithMyFriendsIndex);
    }


    public SunnyAskModel getOnMyCityOne() {
        if (currentOnMyCityIndex >= onMyCity.size() - 1) {
            currentOnMyCityIndex = 0;
        } else
            currentOnMyCityIndex++;
        return onMyCity.get(currentOnMyCityIndex);
    }

    public SunnyAskModel getAtVacationOne() {
        if (currentAtVacationIndex >= atVacation.size() - 1) {
            currentAtVacationIndex = 0;
        } else
            currentAtVacationIndex++;
        return atVacation.get(currentAtVacationIndex);
    }


    public SunnyAskModel getAtWorkOne() {
        if (currentAtWorkIndex >= atWork.size() - 1) {
            currentAtWorkIndex = 0;
        } else
            currentAtWorkIndex++;
        return atWork.get(currentAtWorkIndex);
    }


    public SunnyAskModel getAtCollegeOne() {
        if (currentAtCollegeIndex >= atCollege.size() - 1) {
            currentAtCollegeIndex = 0;
        } else
            currentAtCollegeIndex++;
        return atCollege.get(currentAtCollegeIndex);
    }


    public SunnyAskModel getMorningOne() {
        if (currentMorningIndex >= sunnyAskMorning.size() - 1) {
            currentMorningIndex = 0;
        } else
            currentMorningIndex++;
        return sunnyAskMorning.get(currentMorningIndex);
    }

    public SunnyAskModel getNightOne() {
        if (currentNightIndex >= sunnyAskNight.size() - 1) {
            currentNightIndex = 0;
        } else
            currentNightIndex++;
        return sunnyAskNight.get(currentNightIndex);
    }


    /**
     * Given an hour h from Utils.getHourOfDay(), h from 6 to 12 takes the morning pool, while h of
     * 23 or from 0 to 3 takes the night pool. Every other hour falls through to the general pool:
     * 4, 5 and 13 to 22. For example, h = 13 fails the first test because its bound is strict,
     * fails the second test too, and so returns getOne().
     */
    public SunnyAskModel getOneByTime() {
        if (Utils.getHourOfDay() > 5 && Utils.getHourOfDay() < 13) {
            return getMorningOne();
        } else if (Utils.getHourOfDay() > 22 || Utils.getHourOfDay() < 4) {
            return getNightOne();
        }
        return getOne();

    }


    /**
     * Maps each topic ID produced by populateAdapterWithDisplayData to its pool. Any other value,
     * such as 0, goes to getOneByTime, so the chosen pool then depends on the hour. Unlike the
     * no-argument getOne(), which only uses the general pool, an unknown ID here can also yield a
     * morning or night prompt.
     */
    public SunnyAskModel getOne(int topicID) {
        switch (topicID) {
            case 1001://collage
                return getAtCollegeOne();
            case 1002://work
                return getAtWorkOne();
            case 1003://vacation
                return getAtVacationOne();
            case 1004://city
                return getOnMyCityOne();
            case 1005://With my friends
                return getWithMyFriendsOne();
            case 1006://music mood
                return getMusicMoodOne();
            case 1007://shopping
                return getAtShoppingOne();

            // An unmatched ID never throws; it always resolves to one of the three time-based
            // pools.
            default:
                    return getOneByTime();
        }
    }


}
