package com.syrotro.fishtracing;

public final class R {
  private R() {}

  public static final class color {
    public static int boxHeaderBackground = 0x7f050021;

    public static int circleScanning = 0x7f05002c;

    public static int darkBackground = 0x7f05002d;

    public static int ic_launcher_background = 0x7f050038;

    public static int modeBadgeDelete = 0x7f050045;

    public static int modeBadgeIce = 0x7f050046;

    public static int modeBadgeUnload = 0x7f050047;

    public static int textLightGrey = 0x7f05005e;

    public static int textLightPurple = 0x7f05005f;

    public static int white = 0x7f050064;

    private color() {}
  }

  public static final class drawable {
    public static int action_toggle_legal_size = 0x7f070051;

    public static int actions = 0x7f070052;

    public static int badge_dot = 0x7f070053;

    public static int fish_stack = 0x7f07005c;

    public static int ic_launcher_foreground = 0x7f070063;

    public static int ic_upload_pending = 0x7f070064;

    public static int ice = 0x7f070065;

    public static int menu_action_clear_queue = 0x7f070067;

    public static int menu_action_delete_boxes = 0x7f070068;

    public static int menu_action_place_fish_boxes = 0x7f070069;

    public static int menu_action_place_ice_boxes = 0x7f07006a;

    public static int menu_action_scan_box = 0x7f07006b;

    public static int menu_action_set_ip = 0x7f07006c;

    public static int menu_action_synchronize = 0x7f07006d;

    public static int menu_action_unload_fish_boxes = 0x7f07006e;

    public static int menu_fishhold = 0x7f07006f;

    public static int menu_stack = 0x7f070070;

    public static int mode_badge_bg = 0x7f070071;

    public static int qr_code = 0x7f07007f;

    public static int rectangle_box = 0x7f070080;

    public static int unavailable = 0x7f070084;

    public static int unavailable_bg = 0x7f070085;

    public static int unplaced_bg = 0x7f070086;

    public static int weighing_index_bg = 0x7f070087;

    public static int x_white_symbol = 0x7f070088;

    private drawable() {}
  }

  public static final class id {
    public static int actionMenuButton = 0x7f08002f;

    public static int bottomBar = 0x7f08005d;

    public static int boxGrid = 0x7f080062;

    public static int boxWeighingIndex = 0x7f080063;

    public static int boxWeighingLegal = 0x7f080064;

    public static int boxWeighingLegalRow = 0x7f080065;

    public static int boxWeighingPosition = 0x7f080066;

    public static int boxWeighingSpecies = 0x7f080067;

    public static int boxWeighingTime = 0x7f080068;

    public static int boxWeighingWeight = 0x7f080069;

    public static int changeIpButton = 0x7f080073;

    public static int closeButton = 0x7f080078;

    public static int closeQueueButton = 0x7f080079;

    public static int closeScanBoxButton = 0x7f08007a;

    public static int coordText = 0x7f080084;

    public static int depthSpinner = 0x7f080090;

    public static int depthSpinnerArea = 0x7f080091;

    public static int errorMessage = 0x7f0800a8;

    public static int faoText = 0x7f0800ab;

    public static int firstWeighingOut = 0x7f0800ac;

    public static int fragment_container = 0x7f0800af;

    public static int headerLayout = 0x7f0800b8;

    public static int holdSelectBtnImage = 0x7f0800bc;

    public static int holdSpinner = 0x7f0800bd;

    public static int holdSpinnerArea = 0x7f0800be;

    public static int iceOverlay = 0x7f0800c4;

    public static int lastWeighingIn = 0x7f0800d5;

    public static int menuGrid = 0x7f0800e0;

    public static int menuItemContainer = 0x7f0800e1;

    public static int menuItemIcon = 0x7f0800e2;

    public static int menuItemText = 0x7f0800e3;

    public static int menuStack = 0x7f0800e4;

    public static int menuTitle = 0x7f0800e5;

    public static int modeLabel = 0x7f0800e8;

    public static int queueEmptyText = 0x7f080107;

    public static int queueRecycler = 0x7f080108;

    public static int retryButton = 0x7f08010d;

    public static int scanBoxActionGrid = 0x7f080113;

    public static int scanBoxCode = 0x7f080114;

    public static int scanBoxEmptyText = 0x7f080115;

    public static int scanBoxRecycler = 0x7f080116;

    public static int scrollHorizontal = 0x7f080118;

    public static int scrollVertical = 0x7f08011b;

    public static int spinnerText = 0x7f080133;

    public static int startupErrorOverlay = 0x7f080142;

    public static int syncProgressBar = 0x7f080149;

    public static int toolbar = 0x7f080164;

    public static int unavailableOverlay = 0x7f08016a;

    public static int unsyncedIndicator = 0x7f08016d;

    public static int weighingIndex = 0x7f08017a;

    public static int weighingInfo = 0x7f08017b;

    public static int weighingQueueSize = 0x7f08017c;

    public static int weighingRemoveButton = 0x7f08017d;

    public static int weighingTime = 0x7f08017e;

    public static int weightText = 0x7f08017f;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int fragment_scan_box = 0x7f0b001e;

    public static int fragment_weighing_queue = 0x7f0b001f;

    public static int grid_cell = 0x7f0b0020;

    public static int hold_fragment = 0x7f0b0021;

    public static int item_scan_box_weighing = 0x7f0b0024;

    public static int item_weighing_queue = 0x7f0b0025;

    public static int menu_fragment = 0x7f0b0026;

    public static int menu_item_button = 0x7f0b0027;

    public static int spinner_item = 0x7f0b0031;

    public static int spinner_item_selected = 0x7f0b0032;

    public static int startup_error_overlay = 0x7f0b0034;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;

    private mipmap() {}
  }

  public static final class string {
    public static int action = 0x7f0d001b;

    public static int action_toggle_legal_size = 0x7f0d001c;

    public static int app_name = 0x7f0d001e;

    public static int badge_delete = 0x7f0d0020;

    public static int badge_fish = 0x7f0d0021;

    public static int badge_ice = 0x7f0d0022;

    public static int badge_unload = 0x7f0d0023;

    public static int btn_cancel = 0x7f0d0024;

    public static int btn_clear_all = 0x7f0d0025;

    public static int btn_remove = 0x7f0d0026;

    public static int btn_save = 0x7f0d0027;

    public static int clear_queue = 0x7f0d002f;

    public static int confirm_clear_queue = 0x7f0d0032;

    public static int confirm_remove_weighing = 0x7f0d0033;

    public static int depth = 0x7f0d0036;

    public static int empty_hold = 0x7f0d0038;

    public static int error_bluetooth_disabled = 0x7f0d0039;

    public static int error_box_already_positioned = 0x7f0d003a;

    public static int error_cannot_mix_species = 0x7f0d003b;

    public static int error_cannot_place_floating_box = 0x7f0d003c;

    public static int error_generic = 0x7f0d003d;

    public static int error_invalid_species = 0x7f0d003e;

    public static int error_must_select_position = 0x7f0d003f;

    public static int error_no_code_scanned = 0x7f0d0040;

    public static int error_position_occupied = 0x7f0d0041;

    public static int error_sync_generic = 0x7f0d0042;

    public static int error_sync_ip_unreachable = 0x7f0d0043;

    public static int error_sync_no_wifi = 0x7f0d0044;

    public static int error_weighing_too_old = 0x7f0d0045;

    public static int invalid_ip = 0x7f0d0048;

    public static int mode_delete_boxes = 0x7f0d008b;

    public static int mode_place_boxes = 0x7f0d008c;

    public static int mode_place_ice = 0x7f0d008d;

    public static int mode_unload_boxes = 0x7f0d008e;

    public static int place_boxes = 0x7f0d0091;

    public static int place_ice_boxes = 0x7f0d0092;

    public static int queue_empty = 0x7f0d0093;

    public static int remove_boxes = 0x7f0d0096;

    public static int scan_box = 0x7f0d0097;

    public static int scan_box_hint = 0x7f0d0098;

    public static int scan_box_no_weighings = 0x7f0d0099;

    public static int set_ip = 0x7f0d009c;

    public static int set_ip_placeholder = 0x7f0d009d;

    public static int set_ip_title = 0x7f0d009e;

    public static int sync_error_change_ip = 0x7f0d00a5;

    public static int sync_error_retry = 0x7f0d00a6;

    public static int sync_error_title = 0x7f0d00a7;

    public static int sync_with_bleubox = 0x7f0d00a8;

    public static int syncing = 0x7f0d00a9;

    public static int unload_boxes = 0x7f0d00ae;

    public static int update_ip = 0x7f0d00af;

    public static int weighing_permissions = 0x7f0d00b0;

    public static int weighing_queue_title = 0x7f0d00b1;

    public static int weighings_waiting = 0x7f0d00b2;

    private string() {}
  }

  public static final class style {
    public static int FullScreenDialog = 0x7f0e00ac;

    public static int Theme_FishTracing = 0x7f0e0116;

    public static int Theme_FishTracing_Splash = 0x7f0e0117;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;

    public static int data_extraction_rules = 0x7f100001;

    public static int network_security_config = 0x7f100002;

    private xml() {}
  }
}
