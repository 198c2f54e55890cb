-- Tables of the two databases of an event, read by com.dralatix.core.database.QMDatabaseFileManager.
-- A database that does not exist yet is created with the tables of its section; an existing one
-- gets the tables of its section that it lacks. A section starts with "-- [ConferenceDB]" or
-- "-- [UserInfoDB]"; every statement ends with ";" at the end of a line.
--
-- Conventions: table = entity name + "s"; object id column = lower-camel entity name + "Id";
-- "_id" is the row id; "qmActive" is '1' (active) or '0' (removed). Flags are stored as '1'/'0'.
-- A table name appears in one database only: queries name tables of the attached database
-- without a prefix.
-- Dates are "yyyy-MM-dd", times of day "HH:mm:ss", survey session times "yyyy-MM-dd HH:mm:ss";
-- INTEGER columns hold numbers that are sorted (sort orders, Unix timestamps).

-- [ConferenceDB]

CREATE TABLE Attendees (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeId TEXT,
    firstName TEXT,
    lastName TEXT,
    company TEXT,
    title TEXT,
    email TEXT,
    phone TEXT,
    bio TEXT,
    website TEXT,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    pinId TEXT,
    publish TEXT DEFAULT '1',
    allowEmail TEXT DEFAULT '1',
    allowPhone TEXT DEFAULT '1',
    allowMessage TEXT DEFAULT '1',
    allowLeadGeneration TEXT DEFAULT '1',
    sortOrder INTEGER DEFAULT 22,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventId TEXT,
    title TEXT,
    description TEXT,
    location TEXT,
    eventDate TEXT,
    startTime TEXT,
    endTime TEXT,
    allowSessionQA TEXT,
    checkInCode TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE EventTrackLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventTrackLinkId TEXT,
    eventId TEXT,
    trackId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE EventSpeakerLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventSpeakerLinkId TEXT,
    eventId TEXT,
    speakerId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE EventVenueLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventVenueLinkId TEXT,
    eventId TEXT,
    venueId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE EventDocumentLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventDocumentLinkId TEXT,
    eventId TEXT,
    documentId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Speakers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speakerId TEXT,
    firstName TEXT,
    lastName TEXT,
    title TEXT,
    company TEXT,
    email TEXT,
    description TEXT,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Tracks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    trackId TEXT,
    title TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Venues (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    venueId TEXT,
    name TEXT,
    description TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zip TEXT,
    country TEXT,
    phone TEXT,
    website TEXT,
    latitude REAL,
    longitude REAL,
    mapFileUrl TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Documents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    documentId TEXT,
    title TEXT,
    description TEXT,
    documentUrl TEXT,
    documentType TEXT,
    categoryType TEXT,
    categoryTypeOrder INTEGER,
    smallImageUrl TEXT,
    securityType TEXT DEFAULT '0',
    pinCode TEXT,
    sortOrder INTEGER,
    publish TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Exhibitors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorId TEXT,
    company TEXT,
    description TEXT,
    boothNumber TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zipCode TEXT,
    country TEXT,
    url TEXT,
    phone TEXT,
    email TEXT,
    imageUrl TEXT,
    mainContactFirstName TEXT,
    mainContactLastName TEXT,
    mainContactEmail TEXT,
    mainContactTitle TEXT,
    mainContactPhone TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE ExhibitorDocumentLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorDocumentLinkId TEXT,
    exhibitorId TEXT,
    documentId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE ExhibitorSurveySessionLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorSurveySessionLinkId TEXT,
    exhibitorId TEXT,
    surveySessionId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Maps (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mapId TEXT,
    name TEXT,
    description TEXT,
    type TEXT,
    imageUrl TEXT,
    mimeType TEXT,
    sortOrder INTEGER,
    publish TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Landmarks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkId TEXT,
    mapId TEXT,
    name TEXT,
    x INTEGER,
    y INTEGER,
    tableReference TEXT,
    tableId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LandmarkEventLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkEventLinkId TEXT,
    landmarkId TEXT,
    eventId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LandmarkExhibitorLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkExhibitorLinkId TEXT,
    landmarkId TEXT,
    exhibitorId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LandmarkAttendeeEventLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkAttendeeEventLinkId TEXT,
    landmarkId TEXT,
    attendeeEventLinkId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE ActivityFeed (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    activityFeedId TEXT,
    entityTableName TEXT,
    entityId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Announcements (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    announcementId TEXT,
    title TEXT,
    description TEXT,
    announcementImageUrl TEXT,
    scheduledDate TEXT,
    scheduledTime TEXT,
    postLater TEXT DEFAULT '0',
    userTargeting TEXT DEFAULT '0',
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE AnnouncementTargetings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    announcementTargetingId TEXT,
    announcementId TEXT,
    field TEXT,
    operation TEXT,
    condition TEXT,
    value TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Categorys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    categoryId TEXT,
    parentCategoryId TEXT,
    title TEXT,
    entityName TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE CategoryEntityLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    categoryEntityLinkId TEXT,
    categoryId TEXT,
    entityId TEXT,
    entityName TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Gallerys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    galleryId TEXT,
    title TEXT,
    description TEXT,
    smallImageUrl TEXT,
    sortOrder INTEGER,
    publish TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Photos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    photoId TEXT,
    galleryId TEXT,
    caption TEXT,
    status TEXT,
    smallImageUrl TEXT,
    mediumImageUrl TEXT,
    largeImageUrl TEXT,
    sortOrder INTEGER,
    created INTEGER,
    modifiedTimestamp INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LivePolls (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    livePollId TEXT,
    eventId TEXT,
    pollId TEXT,
    title TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Sponsors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sponsorId TEXT,
    company TEXT,
    description TEXT,
    imageUrl TEXT,
    url TEXT,
    sponsorType TEXT,
    sponsorTypeOrder INTEGER,
    mainContactFirstName TEXT,
    mainContactLastName TEXT,
    mainContactTitle TEXT,
    mainContactEmail TEXT,
    mainContactPhone TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zipCode TEXT,
    country TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Surveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyId TEXT,
    title TEXT,
    type TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveySessions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveySessionId TEXT,
    surveyId TEXT,
    eventId TEXT,
    title TEXT,
    url TEXT,
    startTime TEXT,
    endTime TEXT,
    multipleSubmission TEXT,
    sortOrder INTEGER,
    publish TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveyQuestions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionId TEXT,
    question TEXT,
    type TEXT,
    feedback TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveyQuestionsSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionsSurveyId TEXT,
    surveyId TEXT,
    surveyQuestionId TEXT,
    isRequired TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveyAnswers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyAnswerId TEXT,
    title TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveyAnswerQuestions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyAnswerQuestionId TEXT,
    surveyAnswerId TEXT,
    surveyQuestionId TEXT,
    isCorrect TEXT DEFAULT '0',
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE GameQuizLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameQuizLinkId TEXT,
    surveySessionId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE GameActivitys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameActivityId TEXT,
    activityType TEXT,
    title TEXT,
    points INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE GameInstructions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gameInstructionId TEXT,
    gameInstructionKey TEXT,
    title TEXT,
    content TEXT,
    icon TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Videos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    videoId TEXT,
    title TEXT,
    duration INTEGER,
    imageUrl TEXT,
    androidUrl TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Articles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    articleId TEXT,
    title TEXT,
    category TEXT,
    description TEXT,
    image TEXT,
    link TEXT,
    pubDate TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE InfoBooths (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    infoBoothId TEXT,
    title TEXT,
    content TEXT,
    infoBoothUrl TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE BannerAds (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    bannerAdId TEXT,
    imageUrl TEXT,
    link TEXT,
    rotateInterval INTEGER,
    sortOrder INTEGER,
    publish TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LikeMindeds (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    likeMindedId TEXT,
    name TEXT,
    description TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Interests (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    interestId TEXT,
    likeMindedId TEXT,
    name TEXT,
    sortOrder INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SnapEvents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    snapEventId TEXT,
    appId TEXT,
    name TEXT,
    description TEXT,
    location TEXT,
    thumbnailUrl TEXT,
    startDate TEXT,
    endDate TEXT,
    status TEXT,
    platforms TEXT,
    locales TEXT,
    languages TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE UIStrings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT,
    value TEXT
);

CREATE TABLE Literals (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT,
    value TEXT
);

-- [UserInfoDB]

CREATE TABLE MySchedules (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myScheduleId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    date TEXT,
    userAdded TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyFavorites (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myFavoriteId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyNotes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myNoteId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    note TEXT,
    time INTEGER,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyContactExchanges (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myContactExchangeId TEXT,
    requesteeAttendeeId TEXT,
    attendeeId TEXT,
    note TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyLeadGenerations (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myLeadGenerationId TEXT,
    requesteeAttendeeId TEXT,
    attendeeId TEXT,
    note TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MySessionCheckIns (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mySessionCheckInId TEXT,
    eventId TEXT,
    attendeeId TEXT,
    note TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyExhibitorFiles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myExhibitorFileId TEXT,
    documentId TEXT,
    exhibitorId TEXT,
    attendeeId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MyInterests (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myInterestId TEXT,
    interestId TEXT,
    likeMindedId TEXT,
    attendeeId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Messages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    messageId TEXT,
    folderType TEXT,
    senderId TEXT,
    senderName TEXT,
    recipientId TEXT,
    recipientName TEXT,
    subject TEXT,
    body TEXT,
    sentTime INTEGER,
    isRead TEXT DEFAULT '0',
    isMassMessage TEXT DEFAULT '0',
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE Meetings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    meetingId TEXT,
    title TEXT,
    description TEXT,
    location TEXT,
    meetingDate TEXT,
    startTime INTEGER,
    endTime INTEGER,
    attendeeId TEXT,
    status TEXT,
    meetingType TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE AttendeeMeetingLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeMeetingLinkId TEXT,
    meetingId TEXT,
    attendeeId TEXT,
    status TEXT,
    response TEXT,
    ownerHasViewedResponse TEXT DEFAULT '0',
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE CompletedSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    completedSurveyId TEXT,
    surveySessionId TEXT,
    attendeeId TEXT,
    state TEXT,
    score REAL,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SurveyResponses (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyResponseId TEXT,
    surveyId TEXT,
    surveySessionId TEXT,
    surveyQuestionId TEXT,
    attendeeId TEXT,
    surveyAnswerSet TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE SpeakOuts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speakoutId TEXT,
    attendeeId TEXT,
    content TEXT,
    sentTime INTEGER,
    tableName TEXT,
    tableId TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE MySnapEvents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mySnapEventId TEXT,
    snapEventId TEXT,
    appId TEXT,
    name TEXT,
    description TEXT,
    location TEXT,
    thumbnailUrl TEXT,
    startDate TEXT,
    endDate TEXT,
    status TEXT,
    platforms TEXT,
    locales TEXT,
    languages TEXT,
    qmActive TEXT DEFAULT '1'
);

CREATE TABLE LastServerUpdates (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeId TEXT,
    type TEXT,
    locale TEXT,
    timestamp INTEGER
);
