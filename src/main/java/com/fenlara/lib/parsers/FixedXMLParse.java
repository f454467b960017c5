/*
 * Walks a pull-parser event stream over fixed.xml and turns it into categories, items, media and
 * style images, grouped in a multimap keyed by the ordinal of an ITEM_TYPE value. A start tag
 * either pushes a new object onto a stack or fills the object on top of it, and the matching end
 * tag pops that object and collects it together with the URLs it references. Nothing but the
 * languageBackoffice tag is parsed until that tag's text matches the requested language. The
 * fields currentmedia, isIcon and isItinerary are modes set by one tag and cleared by a later end
 * tag, and they change how the tags in between are read. Instances come from Builder.build, and
 * parse is then run once, closing the stream when it reaches the end of the document.
 */
package com.fenlara.lib.parsers;

import static com.fenlara.lib.personalization.FixedXMLProperties.sizeAwareUrl;
import static com.fenlara.lib.personalization.FixedXMLProperties.strToInt;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLHelper;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.personalization.FixedXMLProperties.CONTAINER_TAGS;
import com.fenlara.lib.storage.database.DataVersion;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the fixed.xml data read through an M2aXmlParser, collecting the parsed elements
 * so that they can be stored.
 */
public class FixedXMLParse {

    @SuppressWarnings("unused")
    private static final String TAG = FixedXMLParse.class.getName();

    /**
     * Holds the event the loop is handling. The constructor seeds it from the parser's current
     * position, and parse advances it with next().
     */
    public int actualEventType;
    public M2aXmlParser parser;
    /**
     * Incremented once for each category or object, so positions follow document order and start
     * at 1.
     */
    public int itemcounter = 0;
    /**
     * Holds the media type of the images, audios or videos container currently open, or null.
     * While it is null, media tags are not read as media.
     */
    public String currentmedia = null;
    /**
     * Gates all content parsing. It becomes true only after a languageBackoffice text equals the
     * requested language, ignoring case.
     */
    public boolean gotLanguage = false;
    /**
     * True between an icon start tag and its end tag. While it is set, full, square and map are
     * read as icon URLs for the enclosing item.
     */
    public boolean isIcon = false;
    /**
     * Set by an itinerary start tag and cleared by its end tag. While it is set, the text of a
     * nested category tag is stored as the itinerary.
     */
    public boolean isItinerary = false;
    // constructor

    private FixedXMLParse(M2aXmlParser parser) throws XmlPullParserException {
        this.parser = parser;
        init(this.parser.getEventType());
    }

    public void init(int actualEventType) {
        this.actualEventType = actualEventType;
    }

    /**
     * Returns the collected objects and URLs. It throws UnsupportedLanguageException when a
     * languagesBackoffice end tag is reached before the language matched.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public M2aMultiMap<Integer, Object> parse(UpdatableProgress view, String lang) throws DbGenerator.UnsupportedLanguageException,
            IOException, XmlPullParserException {

        Long ini = System.currentTimeMillis();
        int progress = 0;
        M2aMultiMap<Integer, Object> itemsToReturn = new M2aMultiMap<Integer, Object>();
        LinkedList<Object> stack = new LinkedList<Object>();
        while (actualEventType != XmlPullParser.END_DOCUMENT) {
            progress++;
            // The view is advanced only for the first 300 events. A document of 1000 events still
            // moves it just 300 steps.
            if(view != null && progress <= 300)
                view.incrementProgress();
            switch (actualEventType) {
                case XmlPullParser.START_DOCUMENT:
                    M2ALog.d(TAG, "Start fixed.xml file parsing");
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Data-version attributes are read first because they are only available while
                    // the parser sits on the start tag. The stack step may call nextText, which
                    // moves the parser past that tag.
                    DataVersion.readAndStoreDataVersionTag(this.parser, tag);
                    DataVersion.readAndStoreLastUpdateTag(this.parser, tag);
                    stack = parseElementsAndAddToStack(tag, lang, stack);
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    // manage only last level
                    // trigger database writer if:
                    // db_obj (category or item)
                    // media on media container
                    // style
                    if (!gotLanguage) {
                        // Reaching this end tag with no language matched means the requested
                        // language is not in the file.
                        if (tag.equalsIgnoreCase("languagesBackoffice")) {
                            throw new DbGenerator.UnsupportedLanguageException("Unsupported language: " + lang);
                        }
                    }
                    else {
                        // These end tags close the icon and itinerary modes. Their start tags are
                        // never read with nextText, so the loop always sees these end tags.
                        if (tag.equalsIgnoreCase("icon")) {
                            isIcon = false;
                        }
                        else if(tag.equalsIgnoreCase("itinerary")) {
                            isItinerary = false;
                        }
                        else if (tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.category.name())
                                || tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.object.name())
                                || (currentmedia != null && tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.media
                                .name()))) {
                            // The top of the stack is the object opened by the matching start tag.
                            // Nested children sit above their parent, so each parent is still on
                            // the stack when its own end tag arrives. Media pop only while
                            // currentmedia is set, which is the same condition under which they
                            // were pushed.
                            itemsToReturn.putAll(collectItemsToStore(stack.removeLast()));
                        } else if (tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.style.name())) {
                            // A style is pushed on every style start tag, so it is always popped
                            // here. It is stored only if a full child gave it a URL.
                            Media style = (Media) stack.removeLast();
                            if(style.url != null)
                                itemsToReturn.putAll(collectItemsToStore(style));
                        }
                    }
                    // The media container ends whatever the language state, so media tags after it
                    // are no longer read as media.
                    if (tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.images.name())
                            || tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.audios.name())
                            || tag.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.videos.name())) {
                        currentmedia = null;
                    }
                    break;
                default:
                    break;
            }
            // Handlers that call nextText leave the parser on the leaf element's end tag. next()
            // then moves past it, so the loop never handles those end tags.
            actualEventType = parser.next();
        }
        closeParsing();
        Long fin = System.currentTimeMillis();
        M2ALog.d(TAG, "Parsing complete in: " + (fin - ini) + " ms");
        return itemsToReturn;
    }

    public void closeParsing() throws IOException {
        parser.closeStream();
    }

    @Nullable
    public String getDataVersion(M2aXmlParser parser, String tag) {
        String dataVersion = null;
        if (tag.equalsIgnoreCase("application")) {
            dataVersion = parser.getAttributeValue(null, "dataVersion");
        }
        return dataVersion;
    }

    /*
     * Parsing code part
     */

    /**
     * Stores the start tag on the top of the stack, and parses any element and push it into the stack.
     * Until the requested language has been found, only the language tag is looked at.
     *
     * @param tag tag to be parsed
     * @param lang language to be parsed
     * @param stack stack of the elements being parsed
     * @return updated stack
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    public LinkedList<Object> parseElementsAndAddToStack(String tag, String lang, LinkedList<Object> stack) throws IOException, XmlPullParserException {
        if (!gotLanguage) {
            gotLanguage = parseLanguage(tag, lang);
        } else {
            // A category or object start tag opens a new stack entry, which later tags fill until
            // its end tag pops it.
            if (tag.equalsIgnoreCase(CONTAINER_TAGS.category.name())
                    || tag.equalsIgnoreCase(CONTAINER_TAGS.object.name())) {
                stack.addLast(parseBaseItem(tag, stack));
            }
            else if (currentmedia != null
                    && tag.equalsIgnoreCase(CONTAINER_TAGS.media.name())) {
                // A media tag becomes an object only inside an open media container.
                stack.addLast(parseMedia(stack));
            }
            else if (tag.equalsIgnoreCase(CONTAINER_TAGS.style.name())) {
                stack.addLast(parseStyleMedia());
            }
            else if (stack.size() > 0) {
                // Any other tag fills the topmost open object. Tags seen before the first
                // container are ignored.
                fillParsedObject(tag, stack.getLast(), lang);
            }
        }
        return stack;
    }

    @SuppressWarnings("rawtypes")
    public BaseItem parseBaseItem(String tag, LinkedList stack) {
        BaseItem parsedObject;
        if (tag.equalsIgnoreCase(CONTAINER_TAGS.category.name())) {
            parsedObject = new Category();
        }
        else {
            parsedObject = new Item();
        }
        // Depth is the number of entries already open. A category directly inside a top-level
        // category sees a stack of size 1, so it gets depth 1.
        parsedObject.depth = stack.size();
        parsedObject.key = parser.getAttributeValue(null, "key");
        parsedObject.parent = parser.getAttributeValue(null, "parentKey");
        // Pre-increment makes the first item's position 1.
        parsedObject.position = ++this.itemcounter;
        parsedObject.type = FixedXMLProperties.compactType(parser.getAttributeValue(null, "listtype"),
                parser.getAttributeValue(null, "type"));
        return parsedObject;
    }

    public BaseItem parseBaseItemCommonsFieldsWithLang(String tag, BaseItem object) throws IOException, XmlPullParserException {
        if (tag.equalsIgnoreCase("title"))
            object.title = parser.nextText();
        if (tag.equalsIgnoreCase("externalId"))
            object.externalId = Integer.parseInt(parser.nextText());
        else if (tag.equalsIgnoreCase("summary"))
            object.summary = parser.nextText();
        return object;
    }

    @SuppressWarnings("unused")
    public BaseItem parseIconFields(String tag, BaseItem object) throws IOException, XmlPullParserException {
        M2aApp app = M2aApp.getInstance();
        int widthfull = FixedXMLProperties.SIZE_ICONFULL;
        int widthsquare = FixedXMLProperties.SIZE_ICONSQUARE;
        int widthmap = FixedXMLProperties.SIZE_ICONMAP;
        // The extension is read before nextText, while the parser is still on the start tag.
        String square_ext = parser.getAttributeValue(null, "extension");

        // Each icon variant gets its own width constant. The full variant uses jpg, map uses png,
        // and square uses the extension attribute of its tag.
        if (tag.equalsIgnoreCase("full"))
            object.iconFull = sizeAwareUrl(app, parser.nextText(), widthfull, "jpg");
        if (tag.equalsIgnoreCase("square"))
            object.iconSquare = sizeAwareUrl(app, parser.nextText(), widthsquare, square_ext);
        if (tag.equalsIgnoreCase("map"))
            object.iconMap = sizeAwareUrl(app, parser.nextText(), widthmap, "png");
        return object;
    }

    public Category parseCategoryFieldsWithLang(String tag, Category object) throws IOException, XmlPullParserException {
        if (tag.equalsIgnoreCase("rss"))
            object.url = parser.nextText();
        else if (tag.equalsIgnoreCase("content"))
            object.description = parser.nextText();
        return object;
    }

    public Category parseCategoryFieldsWithoutLang(String tag, Category object) throws IOException, XmlPullParserException {
        int widthfull = FixedXMLProperties.SIZE_BANNER;
        // The itinerary tag only sets the flag. While the flag is set, each later non-banner tag's
        // text replaces the itinerary, so the last one wins. availability is read only outside an
        // itinerary.
        if (tag.equalsIgnoreCase("banner"))
            object.banner = sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), widthfull, "jpg");
        else if(tag.equalsIgnoreCase("itinerary"))
            isItinerary = true;
        else if(isItinerary)
            object.itinerary = parser.nextText();
        else if(tag.equalsIgnoreCase("availability")) {
            object.availability = parser.nextText();
        }
        return object;
    }

    @SuppressWarnings("unused")
    public Item parseItemFieldsWithLang(String tag, Item object) throws IOException, XmlPullParserException {
        if (tag.equalsIgnoreCase("url"))
            object.url = parser.nextText();
        else if (tag.equalsIgnoreCase("content"))
            object.description = parser.nextText();
        else if (tag.equalsIgnoreCase("price"))
            object.price = parser.nextText();
        else if (tag.equalsIgnoreCase("hours"))
            object.hours = parser.nextText();
        else if (tag.equalsIgnoreCase("street"))
            object.street = parser.nextText();
        else if (tag.equalsIgnoreCase("city"))
            object.city = parser.nextText();
        else if (tag.equalsIgnoreCase("country"))
            object.country = parser.nextText();
        else if (tag.equalsIgnoreCase("more"))
            object.more = parser.nextText();
        else if (tag.equalsIgnoreCase("bookingLink"))
            object.bookingLink = parser.nextText();
        return object;
    }

    public Item parseItemWithoutLang(String tag, Item object) throws IOException, XmlPullParserException {
        int widthfull = FixedXMLProperties.SIZE_BANNER;
        // Coordinates are parsed as float and then widened to double, so they keep only about
        // seven significant digits.
        if (tag.equalsIgnoreCase("latitude"))
            object.latitude = (double) Float.parseFloat(parser.nextText());
        else if (tag.equalsIgnoreCase("banner"))
            object.banner = sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), widthfull, "jpg");
        else if (tag.equalsIgnoreCase("longitude"))
            object.longitude = (double) Float.parseFloat(parser.nextText());
        else if (tag.equalsIgnoreCase("altitude"))
            object.altitude = (double) Float.parseFloat(parser.nextText());
        else if (tag.equalsIgnoreCase("externalId"))
            object.externalId = Integer.parseInt(parser.nextText());
        else if (tag.equalsIgnoreCase("rating")) {
            // Ratings go through strToInt, and the three dates go through BaseItem.parseDate.
            object.rating = strToInt(parser.nextText());
        }
        else if (tag.equalsIgnoreCase("startDate")) {
            object.startDate = BaseItem.parseDate(parser.nextText());
        }
        else if (tag.equalsIgnoreCase("endDate")) {
            object.endDate = BaseItem.parseDate(parser.nextText());
        }
        else if (tag.equalsIgnoreCase("expirationDate")) {
            object.expirationDate = BaseItem.parseDate(parser.nextText());
        }
        else if(tag.equalsIgnoreCase("email"))
            object.email = parser.nextText();
        else if(tag.equalsIgnoreCase("telephone"))
            object.telephone = parser.nextText();
        else if(tag.equalsIgnoreCase("zipcode"))
            object.zip = parser.nextText();

        return object;
    }

    public Media parseMediaFieldsWithoutLang(String tag, Media object) throws IOException, XmlPullParserException {
        int widthsquare = FixedXMLProperties.SIZE_IMAGETHUMB;
        if (tag.equalsIgnoreCase("caption"))
            object.caption = parser.nextText();
        else if (tag.equalsIgnoreCase("full")) {
            // All attributes of full are read before nextText moves the parser on.
            object.extension = parser.getAttributeValue(null, "extension");
            object.contentType = parser.getAttributeValue(null, "contentType");
            // A thumb from an earlier square tag is kept. Otherwise the thumb attribute of full is
            // used, so whichever comes first wins.
            if (object.thumb == null)
                object.thumb = sizeAwareUrl(M2aApp.getInstance(),
                        parser.getAttributeValue(null, "thumb"),
                        widthsquare,
                        object.extension);
            object.duration = strToInt(parser.getAttributeValue(null, "duration"));
            if (object.type.equals(Media.TYPE_IMAGE)) {
                // Only image URLs are sized, always as jpg. Other media keep the raw text.
                object.url = sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), FixedXMLProperties.getSizeImagefull(), "jpg");
            }
            else {
                object.url = parser.nextText();
                if(object.type.equals(Media.TYPE_AUDIO)) {
                    // Audio URLs get their extension appended unless they contain this host
                    // string. For example, an extension of mp3 turns ".../track" into
                    // ".../track.mp3".
                    if(!object.url.contains("ggpht.com"))
                        object.url += "." + object.extension;
                }
            }
        }
        else if (tag.equalsIgnoreCase("square") && object.thumb == null) {
            // the attribute has to be read before nextText() moves the parser on
            String square_ext = parser.getAttributeValue(null, "extension");
            object.thumb = sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), widthsquare, square_ext);
        }
        return object;
    }

    @NonNull
    public Media parseMedia(LinkedList<Object> stack) {
        Media parsedObject;
        parsedObject = new Media();
        parsedObject.type = currentmedia;
        // The cast expects the top of the stack to be a category or object, since media are pushed
        // only inside one.
        BaseItem containerobj = (BaseItem) stack.getLast();
        parsedObject.key = containerobj.key;

        if(parsedObject.type.equals(Media.TYPE_IMAGE)) {
            containerobj.nimages += 1;
        }
        else if(parsedObject.type.equals(Media.TYPE_AUDIO)) {
            containerobj.naudios += 1;
        }
        else if(parsedObject.type.equals(Media.TYPE_VIDEO)) {
            containerobj.nvideos += 1;
        }
        return parsedObject;
    }

    /**
     * Only the three container tags change currentmedia. Any other tag leaves it as it is.
     */
    public void parseMediaType(String tag) {
        if (tag.equalsIgnoreCase(CONTAINER_TAGS.images.name()))
            currentmedia = Media.TYPE_IMAGE;
        else if (tag.equalsIgnoreCase(CONTAINER_TAGS.audios.name()))
            currentmedia = Media.TYPE_AUDIO;
        else if (tag.equalsIgnoreCase(CONTAINER_TAGS.videos.name()))
            currentmedia = Media.TYPE_VIDEO;
    }

    /**
     * Returns the flag as it stands, so a non-matching languageBackoffice leaves it false and the
     * next one is checked in turn.
     */
    public boolean parseLanguage(String tag, String lang) throws IOException, XmlPullParserException {
        if (tag.equalsIgnoreCase("languageBackoffice")) {
            String lan = parser.nextText();
            Log.d(TAG, "Got lang: " + lan + ", requested: " + lang);
            if (lan.equalsIgnoreCase(lang))
                gotLanguage = true;
        }
        return gotLanguage;
    }

    @NonNull
    public Media parseStyleMedia() {
        // A style is always an image and has no key. Its URL comes later from
        // parseMediaFieldsWithoutLang.
        Media parsedObject; parsedObject = new Media();
        parsedObject.type = Media.TYPE_IMAGE;
        return parsedObject;
    }

    public Object parseWithoutLang(String tag, Object parsedObject) throws IOException, XmlPullParserException {
        if(parsedObject instanceof BaseItem) {
            BaseItem object = (BaseItem) parsedObject;
            // The order matters. icon switches on icon mode, and styleId is read even inside it.
            // Only then do icon fields take over before the category or item fields. Media objects
            // get only their own language-neutral fields.
            if (tag.equalsIgnoreCase("icon"))
                isIcon = true;
            else if(tag.equalsIgnoreCase("styleId"))
                object.style = parser.nextText();
            else if (isIcon)
                parseIconFields(tag, object);
            else if (parsedObject instanceof Category)
                parseCategoryFieldsWithoutLang(tag, (Category) parsedObject);
            else if (parsedObject instanceof Item)
                parseItemWithoutLang(tag, (Item) parsedObject);
        }
        else if (parsedObject instanceof Media) {
            parseMediaFieldsWithoutLang(tag, (Media) parsedObject);
        }
        return parsedObject;
    }

    public Object parseWithLang(String tag, Object parsedObject) throws IOException, XmlPullParserException {
        // This runs before the type checks, so a media container tag that carries the requested
        // lang sets currentmedia whatever object is on top.
        parseMediaType(tag);
        // return either a category that is a Base or item
        if (parsedObject instanceof BaseItem) {
            BaseItem object = (BaseItem) parsedObject;
            parsedObject = parseBaseItemCommonsFieldsWithLang(tag, object);
            if (parsedObject instanceof Category)
                parseCategoryFieldsWithLang(tag, (Category) parsedObject);
            else if (parsedObject instanceof Item)
                parseItemFieldsWithLang(tag, (Item) parsedObject);
        }
        return parsedObject;
    }

    public void fillParsedObject(String tag, Object parsedObject, String lang) throws IOException, XmlPullParserException {
        // The lang attribute picks the path. A match means localized fields, no attribute means
        // language-neutral fields, and any other language is skipped. A title with lang="en" while
        // "fr" is requested is ignored.
        String lang_attr = parser.getAttributeValue(null, "lang");
        if (lang_attr != null && lang_attr.equalsIgnoreCase(lang)) {
            /**
             * Parse commons values
             */
            parseWithLang(tag, parsedObject);
        } else if (lang_attr == null) {
            parseWithoutLang(tag, parsedObject);
        }
        // Else: other languages are not used
    }

    /**
     * Returns a 'multimap' containing various objects to be stored in database or helpers.
     * @param object
     */
    @NonNull
    private M2aMultiMap<Integer, Object> collectItemsToStore(Object object) {
        M2aMultiMap<Integer, Object> itemsToStore = new M2aMultiMap<Integer, Object>();
        //also add object to list
        itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT.ordinal(), object);
        if(object instanceof BaseItem) {
            collectBaseItem(object, itemsToStore);
        }
        else if (object instanceof Media) {
            collectMedia((Media) object, itemsToStore);
        }
        return itemsToStore;
    }


    private void collectBaseItem(Object object, M2aMultiMap<Integer, Object> multimap) {
        BaseItem item = (BaseItem) object;

        // Each non-empty icon URL is added under the same TYPE_ICON_IMAGE key, so an item yields
        // up to three entries.
        if (!TextUtils.isEmpty(item.iconFull)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), item.iconFull);
        }

        if (!TextUtils.isEmpty(item.iconSquare)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), item.iconSquare);
        }

        if (!TextUtils.isEmpty(item.iconMap)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), item.iconMap);
        }

        if (object instanceof Category) {
            collectCategory(object, multimap);
        }
    }

    private void collectCategory(Object object, M2aMultiMap<Integer, Object> multimap) {
        Category category = (Category) object;

        // One category can appear under KML, RSS and DB_OBJECT at once.
        if (!TextUtils.isEmpty(category.itinerary)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_KML.ordinal(), object);
        }

        if (BaseItem.isRss(category.type)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_RSS.ordinal(), object);
        }
    }

    private void collectMedia(Media media, M2aMultiMap<Integer, Object> multimap) {
        // Image URLs go under TYPE_IMAGE and audio URLs under TYPE_AUDIO. Video URLs are not added
        // here. Any media's thumb is added as an image, so a video with a thumb yields its DB
        // entry plus one image URL.
        if (media.type.equals(Media.TYPE_IMAGE)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal(), media.url);
        }

        else if (media.type.equals(Media.TYPE_AUDIO)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO.ordinal(), media.url);
        }

        if (!TextUtils.isEmpty(media.thumb)) {
            multimap.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal(), media.thumb);
        }
    }

    public static class Builder {

        private static final String TAG = FixedXMLParse.Builder.class.getName();

        /**
         * A builder method
         * @param datas
         * @return A parser over the given data
         *
         * @throws java.io.IOException
         * @throws org.xmlpull.v1.XmlPullParserException
         * @throws java.lang.NullPointerException
         */
        @WorkerThread @Nullable
        public static FixedXMLParse build(String datas) throws IOException, XmlPullParserException, NullPointerException {
            // The helper builds the pull parser over the given text, and the private constructor
            // picks up its starting event.
            M2aXmlParser m2AParser = FixedXMLHelper.getFixedXMLParserWithDatas(datas);
            return new FixedXMLParse(m2AParser);
        }
    }
}
