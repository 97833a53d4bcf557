/*
 * Holds the app's user-facing texts in a Norwegian and an English form, and picks one form per
 * instance from the language code given to the constructor. Each property is set once while the
 * instance is built, through the private chooser t. A language switch therefore needs a new
 * instance, and existing ones keep their old texts. Two functions handle text that arrives at
 * runtime: displayTitle swaps placeholder chat titles for the localized default, and errorText
 * translates two known error messages. Several properties are bare word fragments that the caller
 * joins with counts or names, and the last three are the same in every language.
 */
package com.lormenia.chat.ui

/** Norwegian / English strings, switched by the language code ("en" gives English). */
class Strings(val lang: String) {
    /**
     * This is an exact, case-sensitive match, so only "en" selects English; "EN", "en-US", "nb" or
     * an empty code all give Norwegian. It must stay declared above every property that calls t.
     * Kotlin runs property initializers from top to bottom, so a property initialized before this
     * line would read en as false and always get Norwegian.
     */
    private val en = lang == "en"
    /**
     * Both arguments are plain strings that are already built, and only one is returned. For
     * example, t("Lagre", "Save") yields "Save" when en is true and "Lagre" otherwise. The calls
     * below pass the Norwegian text first and the English text second.
     */
    private fun t(nb: String, e: String) = if (en) e else nb

    // --- Drawer & general ---
    val tagline = t("Agenten din, på mobilen", "Your agent, on your phone")
    val chats = t("Samtaler", "Chats")
    val newChat = t("Ny samtale", "New chat")
    val search = t("Søk", "Search")
    val searchChats = t("Søk i samtaler", "Search chats")
    val settings = t("Innstillinger", "Settings")
    val archive = t("Arkiver", "Archive")
    val unarchive = t("Flytt ut av arkiv", "Unarchive")
    val archived = t("Arkivert", "Archived")
    val delete = t("Slett", "Delete")
    val rename = t("Gi nytt navn", "Rename")
    val cancel = t("Avbryt", "Cancel")

    val goToActiveChat = t("Gå til aktiv PC-chat", "Go to active PC chat")
    val projects = t("Prosjekter", "Projects")
    val project = t("Prosjekt", "Project")
    val allProjects = t("Alle prosjekter", "All projects")
    val noProjects = t("Fant ingen prosjektmapper", "No project folders found")
    val fileManagerTitle = t("Filbehandler", "Files")
    val phoneTab = t("Telefon", "Phone")
    val pcTab = t("PC", "PC")
    /**
     * This is a lowercase fragment with no placeholder and no surrounding spaces. The caller must
     * put the free and total sizes on either side of it and add the spaces itself.
     */
    val storageFreeOf = t("ledig av", "free of")
    val searchFiles = t("Søk i filer", "Search files")
    val searching = t("Søker …", "Searching …")
    /**
     * This has the same words as noResults further down, but they are separate properties, so
     * editing one leaves the other unchanged.
     */
    val searchNoHits = t("Ingen treff", "No matches")
    val pathLabel = t("Sti", "Path")
    val sizeLabel = t("Størrelse", "Size")
    val modifiedLabel = t("Endret", "Modified")
    val typeLabel = t("Type", "Type")
    val nameLabel = t("Navn", "Name")
    val folderType = t("Mappe", "Folder")
    val save = t("Lagre", "Save")
    val close = t("Lukk", "Close")
    val more = t("Mer", "More")
    /**
     * This repeats the text of nameLabel and folderName in both languages. Each is its own
     * property, so changing one label does not change the others.
     */
    val sortName = t("Navn", "Name")
    val sortDate = t("Dato", "Date")
    val sortSize = t("Størrelse", "Size")
    val sortType = t("Type", "Type")
    val folderEmpty = t("Mappen er tom", "Folder is empty")
    val newFolder = t("Ny mappe", "New folder")
    val folderName = t("Navn", "Name")
    val renameFile = t("Endre navn", "Rename")
    val deleteFilesTitle = t("Bekreft sletting", "Confirm delete")
    /**
     * This is a plural noun fragment with no number in it, so the caller supplies the count and
     * the space in front.
     */
    val filesDeleteMultiple = t("filer", "files")
    val conflictTitle = t("Filen finnes fra før", "File already exists")
    val conflictHint = t("Velg hva som skal skje med hver fil:", "Choose what to do with each file:")
    val skip = t("Hopp over", "Skip")
    val overwrite = t("Overskriv", "Overwrite")
    val keepBoth = t("Behold begge", "Keep both")
    val overwriteAll = t("Overskriv alle", "Overwrite all")
    /**
     * This has the same text as doneLabel and toolDone. The three are independent, so a wording
     * change must be made in each one that should change.
     */
    val storageDone = t("Ferdig", "Done")
    val uploadStarted = t("Overføring startet", "Upload started")
    val downloadStarted = t("Last ned startet", "Download started")
    val transferring = t("Overfører", "Transferring")
    /**
     * This has the same text as queued further down; the two do not share a value.
     */
    val queuedLabel = t("I kø", "Queued")
    val pausedLabel = t("Pauset", "Paused")
    val doneLabel = t("Ferdig", "Done")
    val failedLabel = t("Feilet", "Failed")
    val cancelledLabel = t("Avbrutt", "Cancelled")
    val skippedLabel = t("Hoppet over", "Skipped")
    val conflictLabel = t("Konflikt", "Conflict")
    val pickFolderFirst = t("Velg en mappe på telefonen først", "Pick a phone folder first")
    val pickFolderBtn = t("Velg mappe", "Pick folder")
    val shareOnlyPhone = t("Deling fungerer bare for filer på telefonen", "Sharing only works for phone files")
    /**
     * This is a lowercase fragment meant to follow a count that the caller formats.
     */
    val transfersRunning = t("overføringer", "transfers")
    val phoneIntro = t("Legg til tilgang til en mappe (f.eks. Downloads) for å lese og skrive filer raskt, uten systemfilvelger hver gang.", "Grant access to a folder (e.g. Downloads) to browse without opening the system picker every time.")
    val pickPcFolder = t("Velg mappe på PC-en", "Pick PC folder")
    val browseFolders = t("Bla gjennom mapper på PC-en", "Browse PC folders")
    val parentFolder = t("Opp ett nivå", "Up one level")
    val pickThis = t("Bruk denne mappen", "Use this folder")
    val unreadableImage = t("Klarte ikke vise bildet", "Could not show the image")
    val tapImageHint = t("Trykk for å se bildet", "Tap to view the image")
    val cut = t("Klipp ut", "Cut")
    val paste = t("Lim inn", "Paste")
    val selectAll = t("Merk alle", "Select all")
    val addPhoneFolder = t("Legg til telefonmappe", "Add phone folder")
    val phoneFolders = t("Telefonmapper", "Phone folders")
    val notConnected = t("Ikke koblet til PC", "Not connected to PC")
    val sortBy = t("Sorter", "Sort")
    /**
     * This is a fragment with no count. The caller adds the number of selected items before it, in
     * both languages.
     */
    val selectedCount = t("valgt", "selected")
    val transferToPc = t("Overfør til PC", "Send to PC")
    val transferToPhone = t("Overfør til telefon", "Send to phone")
    val details = t("Egenskaper", "Details")
    /**
     * This is a fragment like selectedCount; the item count comes from the caller, with a space
     * between.
     */
    val itemsInClipboard = t("elementer i utklipp", "items in clipboard")
    val pasteHere = t("Lim inn her", "Paste here")
    val clearClipboard = t("Tøm utklipp", "Clear clipboard")
    val pcOfflineHint = t("Sjekk at Kestrel OMP kjører på PC-en, og at telefonen er på samme nett (LAN eller Tailscale).", "Make sure Kestrel OMP is running on the PC and that the phone is on the same network (LAN or Tailscale).")
    val addRootHint = t("Gi appen tilgang til en mappe for å bla i og overføre filer.", "Grant access to a folder to browse and transfer files.")
    val create = t("Opprett", "Create")
    val noChats = t("Ingen samtaler ennå", "No chats yet")
    val noChatsHint = t("Start en ny samtale for å komme i gang.", "Start a new chat to get going.")
    val noResults = t("Ingen treff", "No matches")
    /**
     * This is a lowercase plural fragment with no number. A count of one still gets the plural
     * word unless the caller picks another text.
     */
    val messages = t("meldinger", "messages")
    /**
     * A blank title, or either language's literal default title, is replaced by this instance's
     * newChat. For example, with lang "nb", raw "New chat" gives "Ny samtale" and "   " gives "Ny
     * samtale", while "Prosjektplan" comes back unchanged. The comparison is case-sensitive and
     * untrimmed, so "New Chat" or " New chat" (not blank) are returned as they are.
     */
    fun displayTitle(raw: String): String =
        if (raw.isBlank() || raw == "Ny samtale" || raw == "New chat") newChat else raw
    /**
     * This is a lowercase fragment with no count, for the caller to join after a number.
     */
    val tools = t("verktøy", "tools")
    val today = t("I dag", "Today")
    val yesterday = t("I går", "Yesterday")
    val older = t("Tidligere", "Earlier")

    // --- Connection ---
    val connected = t("Tilkoblet", "Connected")
    val disconnected = t("Ikke tilkoblet", "Not connected")
    val connecting = t("Kobler til …", "Connecting …")
    val online = t("På nett", "Online")
    val offline = t("Frakoblet", "Offline")
    val reconnect = t("Koble til på nytt", "Reconnect")
    val refresh = t("Oppdater", "Refresh")
    val scanQr = t("Skann QR-kode", "Scan QR code")
    val scanHint = t("Skann koden fra PC-en", "Scan the code on your PC")
    val manualPair = t("Skriv inn adresse manuelt", "Enter address manually")
    val serverUrl = t("Serveradresse", "Server address")
    val accessToken = t("Tilgangstoken", "Access token")
    val connect = t("Koble til", "Connect")
    val disconnect = t("Koble fra", "Disconnect")
    val testConnection = t("Test tilkobling", "Test connection")
    val pairingFailed = t("Kunne ikke koble til", "Could not connect")

    // --- Welcome ---
    val welcomeTitle = t("Koble til PC-en din", "Connect your PC")
    /**
     * The call is spread over several lines with a trailing comma, but it keeps the same order as
     * every other call: Norwegian text first, English text second.
     */
    val welcomeText = t(
        "OmpChat snakker med Oh My Pi på Windows-maskinen din. Start bridgen på PC-en og skann QR-koden – eller skriv inn adressen.",
        "OmpChat talks to Oh My Pi on your Windows machine. Start the bridge on the PC and scan the QR code — or type the address.",
    )
    /**
     * The value is the same command line in both languages, so a change to the command must be
     * made in both arguments to keep them equal.
     */
    val bridgeHint = t(
        "node bridge/omp-bridge.mjs",
        "node bridge/omp-bridge.mjs",
    )
    val cameraPermission = t("Kamera kreves for å skanne QR-koden", "Camera access is needed to scan the QR code")

    // --- Settings ---
    val appearance = t("Utseende", "Appearance")
    val theme = t("Tema", "Theme")
    val themeSystem = t("Følg systemet", "System")
    val themeDark = t("Mørkt", "Dark")
    val themeLight = t("Lyst", "Light")
    val dynamicColor = t("Dynamiske farger", "Dynamic colors")
    /**
     * The platform version appears only inside the text. Nothing in this class checks the running
     * version.
     */
    val dynamicColorHint = t("Bruk farger fra bakgrunnsbildet (Android 12+)", "Use wallpaper colors (Android 12+)")
    val fontSize = t("Tekststørrelse", "Text size")
    val language = t("Språk", "Language")
    val haptics = t("Haptisk respons", "Haptic feedback")
    val notifications = t("Varsler", "Notifications")
    val notificationsHint = t("Varsle når et svar er ferdig", "Notify when an answer is ready")
    val showThinking = t("Vis tenking", "Show reasoning")
    val showThinkingHint = t("Vis modellens resonnering når den finnes", "Show the model's reasoning when available")
    val speechLanguage = t("Talespråk", "Speech language")
    val connection = t("Tilkobling", "Connection")
    val serverStatus = t("PC og bridge", "PC and bridge")
    val connectedPc = t("PC-en din", "your PC")
    val approvalMode = t("Godkjenning", "Approval")
    val terminalAccess = t("Terminal", "Terminal")
    val enabled = t("Aktivert", "Enabled")
    val disabled = t("Deaktivert", "Disabled")
    val approvalAlways = t("Tillat alt", "Allow all")
    val approvalAskWhenNeeded = t("Spør ved sletting/store endringer", "Ask on deletes/major changes")
    val approvalAlwaysAsk = t("Alltid spør", "Always ask")
    /**
     * The quoted option names repeat the labels approvalAlways and approvalAskWhenNeeded word for
     * word. Renaming either label means editing this text in both languages. Norwegian uses «»
     * quotes, while English uses escaped double quotes inside the Kotlin string.
     */
    val approvalHint = t("Bestemmer om OMP trenger din tillatelse før den kjører verktøy og handlinger. «Tillat alt» godkjenner alt automatisk; «Spør ved sletting/store endringer» spør bare når OMP redigerer eller sletter filer.", "Determines whether OMP needs your permission before running tools and actions. \"Allow all\" approves everything automatically; \"Ask on deletes/major changes\" only asks when OMP edits or deletes files.")
    val diagnostics = t("Diagnostikk", "Diagnostics")
    val diagnosticsHint = t("Logg fra bridgen på PC-en", "Log from the bridge on your PC")
    val loadLogs = t("Hent logg", "Load log")
    val copyLogs = t("Kopier logg", "Copy log")
    val about = t("Om", "About")
    val version = t("Versjon", "Version")
    val unpairedHint = t("Ikke koblet til noen PC", "Not connected to a PC")
    val conversationData = t("Samtaledata", "Conversation data")
    val conversationDataHint = t("Samtalene ligger på PC-en og eies av OMP. Appen lagrer bare innstillinger og tilgangstokenet.", "Conversations live on the PC and are owned by OMP. The app only stores settings and the access token.")

    // --- Chat ---
    val composerHint = t("Spør OMP …", "Ask OMP …")
    val send = t("Send", "Send")
    val stop = t("Stopp", "Stop")
    val attach = t("Legg ved", "Attach")
    val photo = t("Bilde", "Photo")
    val camera = t("Kamera", "Camera")
    val file = t("Fil", "File")
    val voice = t("Tale", "Voice")
    val attachFromGallery = t("Fra galleri", "From gallery")
    val takePhoto = t("Ta bilde", "Take photo")
    val pickFile = t("Velg fil", "Pick file")
    val recordVoice = t("Innspill tale", "Record voice")
    val removeAttachment = t("Fjern", "Remove")
    val speechUnavailable = t("Fant ingen talegjenkjenning på enheten", "No speech recognition available")
    /**
     * The size limit exists here only as text in both languages. This class does not check any
     * file size, so a change to the limit elsewhere means editing both strings by hand.
     */
    val fileTooLarge = t("Filen er for stor (maks 12 MB)", "File is too large (max 12 MB)")
    val working = t("OMP arbeider", "OMP is working")
    val thinking = t("Tenker", "Thinking")
    val waitingApproval = t("Venter på godkjenning", "Waiting for approval")
    val approvalTitle = t("OMP trenger tillatelse", "OMP needs permission")
    val approve = t("Godkjenn", "Approve")
    val deny = t("Avslå", "Deny")
    val answer = t("Svar", "Answer")
    val submit = t("Send svar", "Submit")
    val yourAnswer = t("Ditt svar", "Your answer")
    /**
     * This has the same text as cancelledLabel. The phrase errorText uses for an interruption by
     * the user is separate and worded differently.
     */
    val cancelledByUser = t("Avbrutt", "Cancelled")
    val terminal = t("Terminal", "Terminal")
    val terminalHint = t("Kommando i prosjektmappen …", "Command in the project folder …")
    val terminalWarn = t("Kommandoer kjøres direkte på PC-en i prosjektmappen. Bare kjør det du selv ber om.", "Commands run directly on the PC in the project folder. Only run what you asked for.")
    val run = t("Kjør", "Run")
    val clear = t("Tøm", "Clear")
    val running = t("Kjører …", "Running …")
    val exitCode = t("Exitkode", "Exit code")
    val copy = t("Kopier", "Copy")
    val copied = t("Kopiert", "Copied")
    val copyAll = t("Kopier hele svaret", "Copy whole answer")
    val exportChat = t("Eksport chat", "Export chat")
    /**
     * The count is written into the text itself in both languages. This property and the two below
     * each name one fixed number rather than taking a parameter.
     */
    val exportLast3 = t("Siste 3 chats", "Last 3 chats")
    val exportLast5 = t("Siste 5 chats", "Last 5 chats")
    val exportLast10 = t("Siste 10 chats", "Last 10 chats")
    val exportCopied = t("Kopiert til utklipp", "Copied to clipboard")
    /**
     * Message pins use a different Norwegian verb from the chat pin pair pin/unpin further down.
     * The two pin pairs read differently in Norwegian, even though their English forms are close.
     */
    val pinMessage = t("Heft melding", "Pin message")
    val unpinMessage = t("Løsne melding", "Unpin message")
    val pinnedMessages = t("Heftede meldinger", "Pinned messages")
    val regenerate = t("Generer på nytt", "Regenerate")
    val editAndResend = t("Rediger og send", "Edit and resend")
    val editMessage = t("Rediger melding", "Edit message")
    val showMore = t("Vis mer", "Show more")
    val showLess = t("Vis mindre", "Show less")
    val reasoning = t("Resonnering", "Reasoning")
    val filesChanged = t("Filer", "Files")
    val confirmDeleteTitle = t("Slette samtalen?", "Delete conversation?")
    val confirmDeleteText = t("Samtalen flyttes til en papirkurv i OMPs samtalemappe. Dette kan ikke angres i appen.", "The conversation is moved to a trash folder in OMP's session storage. This cannot be undone from the app.")
    val renameTitle = t("Nytt navn", "New name")
    val nameHint = t("Navn på samtalen", "Conversation name")
    val emptyTitle = t("Hva skal vi bygge?", "What should we build?")
    val emptyText = t("OMP har tilgang til prosjektmappen, verktøyene og modellene du allerede bruker på PC-en.", "OMP has access to the project folder, tools and models you already use on your PC.")
    val todoProgress = t("Fremdrift", "Progress")
    /**
     * This is a lowercase fragment meant to follow a done count that the caller formats.
     */
    val tasksDone = t("ferdig", "done")
    val sessionSearchHint = t("Filtrer samtaler", "Filter chats")
    val selectProject = t("Velg prosjektmappe", "Choose project folder")
    val selectProjectHint = t("OMP kjører i denne mappen", "OMP runs in this folder")
    /**
     * The text ends without a target. The caller appends the folder or project name and the space
     * before it.
     */
    val newChatIn = t("Ny samtale i", "New chat in")
    val noProjectSelected = t("Ingen prosjektmappe valgt", "No project folder selected")
    val chatMenu = t("Samtalevalg", "Chat options")
    val errorGeneric = t("Noe gikk galt", "Something went wrong")
    val retry = t("Prøv igjen", "Try again")
    val connectionLost = t("Mistet forbindelsen til bridgen", "Lost the connection to the bridge")
    val sending = t("Sender …", "Sending …")
    val stopped = t("Stoppet", "Stopped")
    val thisProject = t("Dette prosjektet", "This project")
    val allConversations = t("Alle samtaler", "All conversations")
    val activeProject = t("Aktivt prosjekt", "Active project")
    val pin = t("Fest", "Pin")
    val unpin = t("Løsne", "Unpin")
    val pinned = t("Festet", "Pinned")
    val favorites = t("Favoritter", "Favorites")
    // Translates the known English error texts (case-insensitive); anything else is returned trimmed.
    fun errorText(raw: String): String {
        // Trimming first means leading or trailing whitespace and newlines do not block a match.
        // Unmatched input is also returned trimmed, never untouched.
        val trimmed = raw.trim()
        return when {
            // For example, "  interrupted by USER\n" trims to a case-insensitive match and gives
            // "Interrupted by you", or "Avbrutt av deg" in Norwegian. The texts are chosen through
            // t on every call, not stored.
            trimmed.equals("Interrupted by user", ignoreCase = true) -> t("Avbrutt av deg", "Interrupted by you")
            // Only a match of the whole message counts. A longer text that merely contains this
            // phrase falls through to the branch that returns it trimmed.
            trimmed.equals("Tool call denied by user", ignoreCase = true) -> t("Verktøykallet ble avslått", "Tool call denied")
            else -> trimmed
        }
    }

    /**
     * This has the same text as talesamtaleDu in the voice call section; the two are separate
     * properties.
     */
    val you = t("Du", "You")
    val assistant = t("OMP", "OMP")
    val contextUsage = t("Kontekst", "Context")
    /**
     * This is the same in both languages but still goes through t, so a language-specific form
     * could be added later without changing callers.
     */
    val tokensPerSecond = t("tok/s", "tok/s")
    val model = t("Modell", "Model")
    val models = t("Modeller", "Models")
    val selectModel = t("Bytt modell", "Switch model")
    val currentModel = t("Gjeldende modell", "Current model")
    val noModels = t("Ingen modeller tilgjengelig", "No models available")
    val vision = t("Bilder", "Images")
    /**
     * This holds the same text as reasoning in the chat section, as an independent value.
     */
    val reasoningTag = t("Resonnering", "Reasoning")
    val unsupported = t("Ikke støttet", "Not supported")
    val retryHint = t("Sjekk at bridgen kjører på PC-en", "Check that the bridge is running on the PC")
    val queued = t("I kø", "Queued")
    val toolRunning = t("Kjører", "Running")
    val toolDone = t("Ferdig", "Done")
    val toolError = t("Feil", "Error")
    val toolUnparsed = t("Ikke kjørt", "Not executed")
    val args = t("Parametere", "Parameters")
    val output = t("Utdata", "Output")

    // --- Usage ---
    val tokensNotAvailable = t("Ikke tilgjengelig", "Not available")
    val tokenUsage = t("Tokenbruk", "Token usage")
    val contextUsed = t("Brukt i kontekst", "Used in context")
    val contextTotal = t("Maks kontekst", "Max context")
    val inputTokens = t("Input-tokens", "Input tokens")
    val outputTokens = t("Output-tokens", "Output tokens")
    val estimatedCost = t("Anslått kostnad", "Estimated cost")
    /**
     * This is a lowercase fragment meant to sit under or after estimatedCost. It carries no amount
     * of its own.
     */
    val estimatedCostSub = t("basert på modellpriser", "based on model prices")
    val showDetails = t("Vis detaljer", "Show details")

    // --- Voice & Speech ---
    val taleOgStemme = t("Tale og stemme", "Voice and speech")
    val taleprofil = t("Taleprofil", "Voice profile")
    val rask = t("Rask", "Fast")
    val balansert = t("Balansert", "Balanced")
    val besteStemmekvalitet = t("Beste stemmekvalitet", "Best voice quality")
    val egendefinert = t("Egendefinert", "Custom")
    val talemotor = t("Talemotor", "Speech engine")
    val norskPiper = t("Norsk Piper", "Norwegian Piper")
    val raskNorskTale = t("Rask norsk tale", "Fast Norwegian speech")
    val chatterboxMultilingualV3 = t("Chatterbox Multilingual V3", "Chatterbox Multilingual V3")
    val naturligNorsk = t("Naturlig norsk", "Natural Norwegian")
    /**
     * Engine and model labels that read the same in both languages still go through t, so either
     * side can later differ without callers changing.
     */
    val prat9bNf4 = t("Prat-9B-NF4 (VibeVoice)", "Prat-9B-NF4 (VibeVoice)")
    val norskBokmal = t("Norsk bokmål", "Norwegian Bokmål")
    val originalMicrosoftVibeVoice = t("Original Microsoft VibeVoice", "Original Microsoft VibeVoice")
    /**
     * The property name contains a non-ASCII letter, which Kotlin allows in identifiers. Callers
     * must spell it exactly, like the other names in this section that use æ or ø.
     */
    val primærtEngelsk = t("Primært engelsk/kinesisk", "Primarily English/Chinese")
    /**
     * The two values differ only in the decimal mark: a comma in Norwegian and a point in English,
     * written by hand rather than formatted from a number.
     */
    val vibeVoiceSize = t("ca. 6,2 GB", "ca. 6.2 GB")
    val stemmevalg = t("Stemmevalg", "Voice selection")
    val norskKvinne = t("Norsk kvinne", "Norwegian female")
    val norskMann = t("Norsk mann", "Norwegian male")
    val talegjenkjenning = t("Talegjenkjenning", "Speech recognition")
    val nbWhisperTiny = t("NB-Whisper Tiny", "NB-Whisper Tiny")
    val nbWhisperBase = t("NB-Whisper Base", "NB-Whisper Base")
    val nbWhisperSmall = t("NB-Whisper Small", "NB-Whisper Small")
    val automatisk = t("Automatisk", "Automatic")
    val opplesning = t("Opplesning", "Read aloud")
    val bareITalemodus = t("Bare i talemodus", "Only in voice mode")
    val bareITalemodusBeskrivelse = t("OMP leser svar høyt bare i talemodus", "OMP reads answers aloud only in voice mode")
    val ogsåIVanligChat = t("Også i vanlig chat", "Also in regular chat")
    val ogsåIVanligChatBeskrivelse = t("OMP leser svar høyt også i vanlig chatt", "OMP reads answers aloud also in regular chat")
    val aldriAutomatisk = t("Aldri automatisk", "Never automatically")
    val aldriAutomatiskBeskrivelse = t("OMP leser aldri svar høyt automatisk", "OMP never reads answers aloud automatically")
    val samtalekontroller = t("Samtalekontroller", "Conversation controls")
    val stemmeavbrudd = t("Stemmeavbrudd (barge-in)", "Voice interruption (barge-in)")
    val stemmeavbruddBeskrivelse = t("Avbryt OMP mens den snakker", "Interrupt OMP while it speaks")
    val automatiskLavereFallback = t("Automatisk lavere fallback", "Automatic lower fallback")
    val automatiskLavereFallbackBeskrivelse = t("Senker musikklautstyr når du snakker", "Lowers media volume when you speak")
    val mikrofonMute = t("Mikrofon-mute", "Microphone mute")
    val mikrofonMuteBeskrivelse = t("Slå av mikrofonen når du ikke snakker", "Turn off microphone when not speaking")
    val høyttaler = t("Høyttaler / Bluetooth", "Speaker / Bluetooth")
    val høyttalerBeskrivelse = t("Lyd via høyttaler eller Bluetooth", "Sound via speaker or Bluetooth")
    val lagring = t("Lagring", "Storage")
    val mobilenBeholder = t("Mobilen beholder", "Phone keeps")
    val mobilenBeholderBeskrivelse = t("Dine stemme-/profilvalg", "Your voice/profile settings")
    val installerModeller = t("Installerte modeller", "Installed models")
    /**
     * This has the same text as installerModeller just above; both exist as separate properties
     * with equal values.
     */
    val installerteModeller = t("Installerte modeller", "Installed models")
    val installerteModellerBeskrivelse = t("Installerte modeller og backendstatus er autoritative på PC-en", "Installed models and backend status are authoritative on the PC")
    val synkroniserTrygt = t("Synkroniser trygt", "Sync safely")
    val synkroniserTrygtBeskrivelse = t("Synkroniser innstillingene via serveren", "Sync settings securely via the server")
    val installert = t("Installert", "Installed")
    val installer = t("Installer", "Install")
    val repair = t("Reparer", "Repair")
    val deleteGatewayTitle = t("Slett gatewayen", "Delete gateway")
    val testDenneStemmen = t("Test denne stemmen", "Test this voice")
    val testHastighet = t("Test hastighet", "Test speed")
    val valgfri = t("Valgfri", "Optional")
    val cpu = t("CPU", "CPU")
    /**
     * This name is upper case, unlike cpu and ram nearby, so callers must use Strings.GPU exactly
     * as written. The same applies to VRAM.
     */
    val GPU = t("GPU", "GPU")
    val ram = t("RAM", "RAM")
    val VRAM = t("VRAM", "VRAM")
    val disk = t("Disk", "Disk")
    /**
     * The Norwegian form is lowercase and the English form is capitalized, following each
     * language's usual case for language names.
     */
    val kinesisk = t("kinesisk", "Chinese")

    // --- Talesamtale ---
    val talesamtale = t("Talesamtale", "Voice call")
    val talesamtaleStart = t("Trykk for å snakke", "Tap to speak")
    val talesamtaleLytter = t("Lytter …", "Listening …")
    val talesamtaleTolker = t("Tolker talen …", "Transcribing …")
    val talesamtaleTenker = t("OMP tenker …", "OMP is thinking …")
    val talesamtaleSnakker = t("OMP snakker …", "OMP is speaking …")
    val talesamtaleAvslutt = t("Avslutt samtalen", "End the call")
    val talesamtaleTrykkStopp = t("Trykk for å avslutte", "Tap to end")
    val talesamtaleHandsfri = t("Håndfri samtale", "Hands-free conversation")
    val talesamtaleHandsfriBeskrivelse = t("Lytter automatisk igjen når OMP har svart", "Listens again automatically after OMP answers")
    val talesamtaleDu = t("Du", "You")
    val talesamtalePrøvIgjen = t("Prøv igjen", "Try again")
    val talesamtaleMikrofon = t("Gi appen mikrofontilgang for talesamtale", "Allow microphone access for voice calls")
    val talesamtaleHjelp = t("Snakk norsk, så svarer OMP med stemme", "Speak Norwegian and OMP answers with its voice")
    /**
     * This is the singular form, and talesamtaleTurerFlertall below is the plural. No method in
     * this class chooses between them, so the caller picks one from the count, for example 1 gives
     * "runde" and 3 gives "runder".
     */
    val talesamtaleTurer = t("runde", "turn")
    val talesamtaleTurerFlertall = t("runder", "turns")
    val mikrofonAv = t("Mikrofon av", "Microphone muted")
    val mikrofonPa = t("Mikrofon på", "Microphone on")
    val mikrofonAvHint = t("Orb slår mikrofon av/på", "Orb toggles the microphone")
    val stoppOmp = t("Stopp OMP", "Stop OMP")
    val stoppOmpHint = t("Avbryt svaret og still spørsmål på nytt", "Interrupt the answer and ask something else")
    val avbryterSvar = t("Avbryter svaret …", "Interrupting the answer …")
    val taleOgLyd = t("Tale og lyd", "Voice and audio")
    val sttSeksjon = t("Talegjenkjenning (STT)", "Speech recognition (STT)")
    val sttBeskrivelse = t("Velg hvilken STT-modell OMP skal bruke på PC-en.", "Choose which STT model OMP should use on the PC.")
    val ttsSeksjon = t("Talesyntese (TTS)", "Text-to-speech (TTS)")
    val ttsBeskrivelse = t("Velg hvilken TTS-motor og stemme OMP skal bruke på PC-en.", "Choose which TTS engine and voice OMP should use on the PC.")
    val samtaleSeksjon = t("Samtaleinnstillinger", "Conversation settings")
    val automatiskLytning = t("Automatisk lytting", "Automatic listening")
    val automatiskLytningBeskrivelse = t("Appen lytter automatisk igjen etter hvert svar.", "The app listens again automatically after each answer.")
    val stemmeaktivitet = t("Stemmeaktivitet (VAD)", "Voice activity detection (VAD)")
    val stemmeaktivitetBeskrivelse = t("Juster hvor sensitiv mikrofonen er for tale.", "Adjust how sensitive the microphone is to speech.")
    val avbrytAiTale = t("La avbryte AI-tale", "Allow interrupting AI speech")
    val avbrytAiTaleBeskrivelse = t("Du kan avbryte OMP mens den snakker ved å snakke selv.", "You can interrupt OMP while it speaks by talking yourself.")
    val talehastighet = t("Talehastighet", "Speech speed")
    val testStemme = t("Test stemme", "Test voice")
    val testStemmeBeskrivelse = t("Spill av en kort prøve med den valgte stemmen.", "Play a short sample with the selected voice.")
    val motorInstallert = t("Installert", "Installed")
    val motorMangler = t("Mangler", "Not installed")
    val motorIkkeTilgjengelig = t("Ikke tilgjengelig", "Not available")
    val velgSttMotor = t("Velg STT-motor", "Choose STT engine")
    val velgTtsMotor = t("Velg TTS-motor", "Choose TTS engine")
    val stemmer = t("Stemmer", "Voices")
    val ingenStemmer = t("Ingen stemmer funnet", "No voices found")
    /**
     * This shares its Norwegian text with refresh but differs in English ("Update" versus
     * "Refresh"). The two properties cannot replace each other in English.
     */
    val opdater = t("Oppdater", "Update")

    /**
     * These three bypass t, so they are the same for every language code. The two language names
     * are each written in their own language.
     */
    val appName = "OMP Chat"
    val english = "English"
    val norwegian = "Norsk"
}
