/* Functions the Trenitalia purchase screens call on the site's pages (sent again before each call). */
function addStyle(css) {
    var style = document.getElementById('orariotreni-style');
    if (!style) {
        style = document.createElement('style');
        style.id = 'orariotreni-style';
        document.head.appendChild(style);
    }
    style.textContent = css;
}
/* Date fields become text fields (dd/mm/yyyy): web views without a date picker cannot fill them. */
function fixDateInput() {
    var dates = document.querySelectorAll('input[type=date]');
    for (var i = 0; i < dates.length; i++) {
        dates[i].type = 'text';
        dates[i].placeholder = 'gg/mm/aaaa';
    }
}
/* The passenger form is redrawn by the site: its date fields are fixed again; sending it shows the app's overlay. */
function listenToPassengerRefresh() {
    var passengers = document.getElementById('passengers');
    if (!passengers) return;
    new MutationObserver(fixDateInput).observe(passengers, { childList: true, subtree: true });
    passengers.addEventListener('submit', function () { orariotreni.onSubmit(); });
}
function setField(name, value) {
    var field = document.getElementsByName(name)[0];
    if (field) field.value = value;
}
/* The card form of the payment gateway: type (VISA, MAST, AMEX, DINE, MAES), number, month, year (YY), holder. */
function setCreditCard(type, number, month, year, firstName, lastName) {
    setField('cardType', type);
    setCreditCardNew(number, month, year, firstName, lastName);
}
/* The gateway's newer form, which finds the card type from the number. */
function setCreditCardNew(number, month, year, firstName, lastName) {
    setField('cardNumber', number);
    setField('expMonth', ('0' + month).slice(-2));
    setField('expYear', year);
    setField('firstName', firstName);
    setField('lastName', lastName);
}
