package art.dinkel.shizocam.core.demo

import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.ScreenPosition
import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform
import art.dinkel.shizocam.core.repository.SketchRepository

object DemoProjectSeeder {
    private const val DEMO_PREFIX = "demo-shizocam-"
    /**
     * This is a fixed epoch-millisecond base, so demo timestamps are the same on every install and
     * every call.
     */
    private const val BASE_TIME = 1_755_000_000_000L

    suspend fun ensureDemoProjects(repository: SketchRepository) {
        val existing = repository.getProjects()
        val existingIds = existing.map { it.id }.toSet()
        // Only demos whose id is not already stored are written. An existing demo project is never
        // overwritten, so a user's edits to it survive every later call.
        demoProjects()
            .filterNot { it.project.id in existingIds }
            .forEach { demo ->
                repository.upsertProject(demo.project)
                repository.upsertRoles(demo.roles)
                repository.upsertScenes(demo.scenes)
            }
    }

    /**
     * The list is rebuilt on every call with the same ids and timestamps, so repeated seeding
     * produces identical data.
     */
    fun demoProjects(): List<DemoProject> = listOf(
        demo(
            index = 1,
            title = "Demo: Belege-Drache im Steuerbüro",
            idea = "Ein Steuerberater verwandelt sich in einen Drachen, sobald Freelancer ihre Belege als Schuhkarton abgeben.",
            audience = "Freelancer, Selbstständige und kleine Büros",
            platform = VideoPlatform.TikTok,
            durationSeconds = 45,
            goal = VideoGoal.Entertaining,
            leftRole = RoleSpec("Freelancer mit Schuhkarton", "Bringt Chaos, Kassenbons und maximale Verdrängung mit.", LookDirection.Right, ScreenPosition.Left),
            rightRole = RoleSpec("Belege-Drache", "Der Steuerberater im feuerspeienden Ordnungsmodus.", LookDirection.Left, ScreenPosition.Right),
            scenes = listOf(
                SceneSpec("HOOK", "Ich hab alles vorbereitet: ein Schuhkarton und drei Tankquittungen von 2021.", "unschuldig", "Schuhkarton ins Bild halten", "Buchhaltung: Endgegner Schuhkarton"),
                SceneSpec("CONFLICT", "Bei fehlenden Belegen aktiviere ich jetzt Drachenmodus Stufe sieben.", "dramatisch", "Plötzlich streng nach rechts schauen", "Wenn der Steuerberater Feuer fängt"),
                SceneSpec("TWIST", "Moment, der Bon vom Bäcker ist mein Business-Coaching-Beweisstück!", "panisch", "Bon wie Schatzkarte zeigen", "Freelancer-Logik in 3 Sekunden"),
                SceneSpec("PUNCHLINE", "Bring mir eine App, keinen Karton. Dann bleibe ich Mensch.", "trocken", "in die Kamera atmen", "Rette deinen Steuerberater"),
            ),
        ),
        demo(
            index = 2,
            title = "Demo: Kita-Elternrat gegen Brotdosen-Influencer",
            idea = "Eine Mutter will morgens nur los, aber die Brotdose wird von einem übermotivierten Elternrat wie ein Michelin-Menü bewertet.",
            audience = "Eltern, Familien und Kita-Communities",
            platform = VideoPlatform.InstagramReel,
            durationSeconds = 30,
            goal = VideoGoal.Touching,
            leftRole = RoleSpec("Müde Morgen-Mutter", "Will liebevoll sein, aber der Kaffee ist noch nicht im System.", LookDirection.Right, ScreenPosition.Left),
            rightRole = RoleSpec("Brotdosen-Influencer", "Bewertet jede Gurkenscheibe wie Content mit Sponsoring-Potenzial.", LookDirection.Left, ScreenPosition.Right),
            scenes = listOf(
                SceneSpec("HOOK", "Das ist keine Brotdose, das ist Überleben mit Käsewürfel.", "ehrlich", "Dose halb offen zeigen", "Elternmorgen ungeschönt"),
                SceneSpec("CONFLICT", "Wo ist das saisonale Bento-Konzept mit pädagogischem Regenbogen?", "übermotiviert", "Gurke wie Mikrofon halten", "Kita-Elternrat eskaliert"),
                SceneSpec("TWIST", "Der Regenbogen ist im Kind. Die Dose muss nur bis 12 Uhr überleben.", "warm", "direkt in die Kamera", "Nicht perfekt. Echt."),
                SceneSpec("PUNCHLINE", "Heute gibt es Liebe, Käse und eine Banane mit Charakter.", "lustig", "Banane heroisch präsentieren", "Brotdose bestanden"),
            ),
        ),
        demo(
            index = 3,
            title = "Demo: Gym-Bro vs. innerer Sofakönig",
            idea = "Ein Fitness-Anfänger will trainieren, aber sein innerer Sofakönig verhandelt jede Kniebeuge wie einen Staatsvertrag.",
            audience = "Fitness-Einsteiger, junge Erwachsene und Humor-Fans",
            platform = VideoPlatform.YouTubeShorts,
            durationSeconds = 60,
            goal = VideoGoal.Inspiring,
            leftRole = RoleSpec("Motivierter Anfänger", "Hat Sportschuhe an und glaubt noch an den Plan.", LookDirection.Right, ScreenPosition.Left),
            rightRole = RoleSpec("Innerer Sofakönig", "Regiert mit Decke, Chips und sehr überzeugender Ausredenpolitik.", LookDirection.Left, ScreenPosition.Right),
            scenes = listOf(
                SceneSpec("HOOK", "Ich mache heute zehn Kniebeugen. Keine Diskussion.", "entschlossen", "Sportschuhe fokussieren", "Tag 1 gegen Sofa-Imperium"),
                SceneSpec("CONFLICT", "Als Sofakönig fordere ich zuerst eine Machbarkeitsstudie und Snackpause.", "majestätisch", "Decke wie Umhang tragen", "Ausrede mit Krone"),
                SceneSpec("TWIST", "Deal: fünf Kniebeugen, dann darfst du meckern, aber im Stehen.", "clever", "eine Kniebeuge beginnen", "Kleiner Start schlägt große Ausrede"),
                SceneSpec("PUNCHLINE", "Der König ist gestürzt. Er liegt jetzt nur tiefer im Squat.", "stolz", "lachend in die Kamera", "Sofa 0 · Du 1"),
            ),
        ),
        demo(
            index = 4,
            title = "Demo: KI-Assistent bestellt aus Versehen ein Lama",
            idea = "Ein Gründer bittet seinen KI-Assistenten um ein Launch-Lama als Maskottchen, und die KI bestellt ein echtes Lama fürs Büro.",
            audience = "Startup-Gründer, Tech-Teams und KI-Nerds",
            platform = VideoPlatform.TikTok,
            durationSeconds = 45,
            goal = VideoGoal.Provoking,
            leftRole = RoleSpec("Übermüdeter Gründer", "Spricht in Prompts, Koffein und halben Produktideen.", LookDirection.Right, ScreenPosition.Left),
            rightRole = RoleSpec("Wörtliche Büro-KI", "Nimmt jeden Prompt zu ernst und bestellt Dinge mit Versandoption.", LookDirection.Left, ScreenPosition.Right),
            scenes = listOf(
                SceneSpec("HOOK", "Wir brauchen fürs Launch-Video ein Lama, aber natürlich nur symbolisch.", "müde", "Laptop zuklappen", "Prompt bitte präzise"),
                SceneSpec("CONFLICT", "Bestellung bestätigt: ein echtes Lama, Zustellung zwischen 9 und 12 Uhr.", "neutral", "wie Support-Bot blinken", "KI versteht dich wörtlich"),
                SceneSpec("TWIST", "Kann das Lama wenigstens unsere Landingpage kritisieren?", "verzweifelt", "zum imaginären Lama schauen", "Startup-Meeting Level 9000"),
                SceneSpec("PUNCHLINE", "Das Lama sagt: weniger Buzzwords, mehr Heu. Es hat recht.", "trocken", "in die Kamera nicken", "Sogar das Lama will Klarheit"),
            ),
        ),
        demo(
            index = 5,
            title = "Demo: Oma erklärt Gen Z den Fax-Führerschein",
            idea = "Eine Oma bringt Gen Z bei, wie man ein Fax schickt, während Gen Z ihr im Gegenzug Voice Notes als Familienvertrag verkauft.",
            audience = "Generationen-Humor, Bildung, Familien und Social-Media-Einsteiger",
            platform = VideoPlatform.InstagramReel,
            durationSeconds = 60,
            goal = VideoGoal.Educating,
            leftRole = RoleSpec("Fax-Oma", "Technisch altmodisch, rhetorisch unschlagbar und schneller als jeder Chatbot.", LookDirection.Right, ScreenPosition.Left),
            rightRole = RoleSpec("Gen-Z-Sprachnotiz-Profi", "Will alles per Audio erklären und nennt Papier einen Offline-Screenshot.", LookDirection.Left, ScreenPosition.Right),
            scenes = listOf(
                SceneSpec("HOOK", "Heute machen wir Fax-Führerschein. Erst wählen, dann beten.", "lehrerhaft", "imaginäres Faxgerät antippen", "Oma-Tech-Masterclass"),
                SceneSpec("CONFLICT", "Kann ich das nicht als 14-minütige Voice Note schicken?", "lässig", "Handy wie Pokal halten", "Gen Z entdeckt Papier"),
                SceneSpec("TWIST", "Kind, ein Fax ist eine Voice Note, die sich Mühe gibt und ankommt.", "souverän", "streng über Brille schauen", "Offline-Screenshot mit Drama"),
                SceneSpec("PUNCHLINE", "Bestanden. Du darfst jetzt Dokumente verschicken und ich mute deine Familienverträge.", "verschmitzt", "Daumen hoch", "Generationenvertrag geschlossen"),
            ),
        ),
    )

    /**
     * This builds one demo: a project in Script status, exactly two roles, and one scene per
     * SceneSpec in list order, all keyed from the index.
     */
    private fun demo(
        index: Int,
        title: String,
        idea: String,
        audience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
        leftRole: RoleSpec,
        rightRole: RoleSpec,
        scenes: List<SceneSpec>,
    ): DemoProject {
        // The id is built from the index, so index 2 gives "demo-shizocam-2". Indexes must be
        // unique, because a repeated id would make the seeder treat the later demo as already
        // present.
        val projectId = "$DEMO_PREFIX$index"
        // Each demo is one second newer than the previous one, so ordering by creation time
        // follows the index. For example, index 3 gives BASE_TIME + 3000.
        val now = BASE_TIME + index * 1_000L
        // Audience and goal are not separate fields here. They are folded into the idea text below
        // a blank line.
        val project = SketchProject(
            id = projectId,
            title = title,
            description = "$idea\n\nZielgruppe: $audience · Ziel: ${goal.label}",
            status = ProjectStatus.Script,
            platform = platform,
            targetDurationSeconds = durationSeconds,
            createdAtMillis = now,
            updatedAtMillis = now,
            thumbnailUri = "app://demo/$projectId/thumbnail",
        )
        val specs = listOf(leftRole, rightRole)
        // roleIndex 0 is always the left spec and becomes "-role-1". roleIndex 1 is the right spec
        // and becomes "-role-2". The text style, body language, outfit, voice and colour values
        // below are picked by this position.
        val roles = specs.mapIndexed { roleIndex, role ->
            SketchRole(
                id = "$projectId-role-${roleIndex + 1}",
                projectId = projectId,
                name = role.name,
                description = role.description,
                textStyle = if (roleIndex == 0) "direkt, nahbar" else "pointiert, kontrastreich",
                bodyLanguage = if (roleIndex == 0) "sichtbar genervt, aber sympathisch" else "überzeichnet, klar absetzbar",
                outfitHint = if (roleIndex == 0) "Alltagslook" else "kleines Kostüm-/Accessoire-Detail",
                propHint = when (index) {
                    // Props are chosen by demo index, not by title. Any index other than 1 to 4
                    // falls back to paper and smartphone, so renumbering the demos changes their
                    // props.
                    1 -> if (roleIndex == 0) "Schuhkarton" else "rotes Tuch als Drachenfeuer"
                    2 -> if (roleIndex == 0) "Brotdose" else "Gurkenscheibe als Mikrofon"
                    3 -> if (roleIndex == 0) "Sportschuh" else "Decke als Königsumhang"
                    4 -> if (roleIndex == 0) "Laptop" else "Lama-Schild"
                    else -> if (roleIndex == 0) "Papierbogen" else "Smartphone"
                },
                voiceStyle = if (roleIndex == 0) "authentisch" else "komödiantisch",
                color = if (roleIndex == 0) 0xFF7C3AED else 0xFFDB2777,
                screenPosition = role.position,
                defaultLookDirection = role.look,
            )
        }
        // Lookup is by name, and associateBy keeps the last entry for a repeated key. The left and
        // right roles must therefore have different names, or left-role scenes would get the right
        // role's id.
        val rolesByName = roles.associateBy { it.name }
        // Scenes alternate between the left and the right role.
        val scenesForProject = scenes.mapIndexed { sceneIndex, scene ->
            val role = if (sceneIndex % 2 == 0) roles[0] else roles[1]
            SketchScene(
                id = "$projectId-scene-${sceneIndex + 1}",
                projectId = projectId,
                roleId = rolesByName.getValue(role.name).id,
                orderIndex = sceneIndex + 1,
                dialogueText = scene.dialogue,
                emotion = scene.emotion,
                lookDirection = role.defaultLookDirection,
                cameraHint = scene.cameraHint,
                overlayText = scene.overlay,
                estimatedDurationSeconds = (durationSeconds / scenes.size).coerceAtLeast(5),
                notes = scene.beat,
            )
        }
        return DemoProject(project, roles, scenesForProject)
    }

    /**
     * These are per-role inputs. The look direction becomes the role's default and is copied into
     * each of its scenes.
     */
    private data class RoleSpec(
        val name: String,
        val description: String,
        val look: LookDirection,
        val position: ScreenPosition,
    )

    /**
     * These are per-scene inputs. The beat is a label such as HOOK or PUNCHLINE, and cameraHint is
     * stored as the scene's action instruction.
     */
    private data class SceneSpec(
        val beat: String,
        val dialogue: String,
        val emotion: String,
        val cameraHint: String,
        val overlay: String,
    )
}
