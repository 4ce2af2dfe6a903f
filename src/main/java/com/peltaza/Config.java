package com.peltaza;

/**
 * Classe de configuração para o app.
 * Centraliza todas as configurações da aplicação.
 */
public class Config {
    // URL do site a ser exibida na WebView
    public static final String SITE_URL = "https://salon-site.example/admin/agendamentos-admin.php";
    
    // Mensagens de texto
    public static final String LOADING_MESSAGE = "Carregando...";
    /**
     * These texts are separate from the string resources R.string.error_message and
     * R.string.no_internet_message, so editing one copy leaves the other unchanged.
     */
    public static final String ERROR_MESSAGE = "Erro ao carregar a página";
    public static final String NO_INTERNET_MESSAGE = "Sem conexão com a internet";
    
    // Configurações da WebView
    public static final boolean ENABLE_JAVASCRIPT = true; // Habilitar JavaScript
    /**
     * Each static final boolean here is a compile-time constant that Java inlines into the classes
     * that read it, so a change needs those classes recompiled.
     */
    public static final boolean ENABLE_ZOOM = true; // Permitir zoom
    public static final boolean ENABLE_PLUGINS = true; // Habilitar plugins
    
    // Configurações de SwipeRefreshLayout
    public static final boolean ENABLE_PULL_TO_REFRESH = true; // Habilitar atualização por arraste
    
    // Configurações de debug
    public static final boolean ENABLE_DEBUG = true; // Habilitar modo debug
    
    /**
     * URLs que contêm estes padrões serão abertas no navegador padrão do dispositivo
     */
    public static final String[] EXTERNAL_BROWSER_URL_PATTERNS = {
        "?s=",
        "&t="
    };
    
    /**
     * Se true, URLs que contêm "?s=" ou "&t=" serão abertas no navegador 
     * padrão do dispositivo
     */
    public static final boolean OPEN_ADMIN_CLIENT_AREA_IN_BROWSER = true;
    
    /**
     * Se true, URLs pertencentes ao mesmo domínio serão carregadas na WebView,
     * caso contrário (links para domínios externos)
     * serão abertos em um navegador externo
     */
    public static final boolean OPEN_INTERNAL_LINKS_IN_WEBVIEW = true;
    
    /**
     * Se true, todos os links externos (não pertencentes ao mesmo domínio)
     * serão abertos em um navegador externo
     */
    public static final boolean OPEN_EXTERNAL_LINKS_IN_BROWSER = false;
    
    /**
     * Configurações de cache
     */
    public static final boolean ENABLE_CACHE = true; // Habilitar cache
    
    /**
     * Configurações de arquivo
     */
    public static final boolean ALLOW_FILE_ACCESS = true; // Permitir acesso a arquivos
    /**
     * This flag is independent of ALLOW_FILE_ACCESS; changing one never changes the other.
     */
    public static final boolean ENABLE_FILE_ACCESS = true; // Habilitar acesso a arquivos
    
    /**
     * Configurações de conteúdo misto (HTTP e HTTPS)
     */
    public static final boolean ENABLE_MIXED_CONTENT = true; // Permitir carregamento de conteúdo misto
    /**
     * This flag is independent of ENABLE_MIXED_CONTENT; both exist, so check which one a reader
     * uses before changing either.
     */
    public static final boolean ALLOW_MIXED_CONTENT = true; // Permitir conteúdo misto
    
    /**
     * Configurações de diálogos
     */
    public static final boolean SHOW_PROGRESS_DIALOG = true; // Mostrar diálogo de progresso ao carregar a página
    
    /**
     * Configurações de DOM Storage
     */
    public static final boolean ENABLE_DOM_STORAGE = true; // Habilitar armazenamento DOM
    
    /**
     * Configurações de User Agent
     */
    public static final String CUSTOM_USER_AGENT = Config.APP_NAME; // Nome do User Agent para identificar o app
    
    /**
     * Versão do aplicativo
     */
    public static final String APP_VERSION = "1.0"; // Versão atual do aplicativo
    
    /**
     * Nome do aplicativo
     */
    public static final String APP_NAME = "Site Salão App"; // Nome do aplicativo
}
