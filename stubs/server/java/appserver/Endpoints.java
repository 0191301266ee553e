package appserver;

/** Registers the endpoints of each area of the app (one or more classes an area, each with its own store). */
final class Endpoints {
    private Endpoints() {
    }

    static void registerAll() {
        AccountEndpoints.register();
        CoinEndpoints.register();
        ChatEndpoints.register();
        ChatPlacesEndpoints.register();
        FeedEndpoints.register();
        ToolsEndpoints.register();
        PublishingEndpoints.register();
        FeedPostEndpoints.register();
        FeedCommentEndpoints.register();
        FeedMessageEndpoints.register();
        FeedActiveEndpoints.register();
        CoreEndpoints.register();
        StartEndpoints.register();
        SystemEndpoints.register();
    }
}
